package com.lantalio.hy.browser;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each web activity its own IHyWebBaseProcessor: the one registered under the activity's
 * processor key, or the default HyWebBaseProcessorImpl.
 */
public class HyWebBaseProcessorController {

    /**
     * Makes a new processor for each activity that asks for its key.
     */
    public interface ProcessorProvider {
        IHyWebBaseProcessor createProcessor();
    }

    /**
     * The hy URI's query parameter that names a registered processor.
     */
    public static final String PROCESSOR_KEY = "processor";

    private static final HyWebBaseProcessorController instance = new HyWebBaseProcessorController();

    private final Map<String, ProcessorProvider> providers = new HashMap<String, ProcessorProvider>();

    public static HyWebBaseProcessorController getInstance() {
        return instance;
    }

    public void registerHyWebBaseProcessor(String key, ProcessorProvider provider) {
        providers.put(key, provider);
    }

    public IHyWebBaseProcessor getHyWebBaseProcessor(String key) {
        ProcessorProvider provider = TextUtils.isEmpty(key) ? null : providers.get(key);
        IHyWebBaseProcessor processor = provider == null ? null : provider.createProcessor();
        return processor == null ? new HyWebBaseProcessorImpl() : processor;
    }

    public static String buildProcessorKey(Uri hyUri) {
        return hyUri.getQueryParameter(PROCESSOR_KEY);
    }
}
