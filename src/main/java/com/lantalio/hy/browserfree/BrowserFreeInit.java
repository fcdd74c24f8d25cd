/*
 * Wires the hybrid framework together from a builder: Build collects a share channel, a context
 * and an IHyEnv, and build() pushes them into the shared singletons. build() first stores the
 * share and initialises Fresco, then hands the environment to HyEnvManager, initialises
 * ProjectManager with the environment's scheme, sets both loading view factories on
 * LoadingViewManager and finally registers the framework plugin list as global plugins. getShare
 * later returns whatever share the last build() stored.
 */
package com.lantalio.hy.browserfree;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browserfree.view.QAdLoadingView;
import com.lantalio.hy.browserfree.view.QLoadingView;
import com.lantalio.hy.controller.LoadingViewManager;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.plugin.share.IShare;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the hybrid framework: context, environment and scheme, loading views, share channel and
 * the framework's own plugins.
 */
public class BrowserFreeInit {

    /** the framework's own plugins; one whose class is not in the app is skipped */
    static final List<String> FRAMEWORK_PLUGINS = Arrays.asList(
            "com.lantalio.hy.plugin.common.CommPlugin",
            "com.lantalio.hy.plugin.contact.ContactPlugin",
            "com.lantalio.hy.plugin.calendar.CalendarEventPlugin",
            "com.lantalio.hy.plugin.debug.DebugPlugin",
            "com.lantalio.hy.browserfree.plugin.deviceinfo.DeviceInfoPlugin",
            "com.lantalio.hy.plugin.uploadpic.ImageUploadPlugin",
            "com.lantalio.hy.plugin.uploadpic.ImageUploadPluginV1",
            "com.lantalio.hy.plugin.share.SharePlugin");

    /**
     * Written only by Build.build; null until build() runs, or when the builder was given no
     * share.
     */
    private static IShare share;

    /**
     * Private so the class is used only through its static members and Build.
     */
    private BrowserFreeInit() {
    }

    /**
     * @return the app's share channel
     */
    public static IShare getShare() {
        return share;
    }

    /**
     * Setters only record values and return this for chaining; nothing reaches the framework until
     * build() is called.
     */
    public static class Build {
        private IShare share;
        private Context context;
        private IHyEnv hyEnv;

        public Build setShare(IShare share) {
            this.share = share;
            return this;
        }

        public Build setContext(Context context) {
            this.context = context;
            return this;
        }

        public Build setHyEnv(IHyEnv hyEnv) {
            this.hyEnv = hyEnv;
            return this;
        }

        public void build() {
            // Context and environment are required; the share channel is optional.
            if (context == null || hyEnv == null) {
                throw new IllegalStateException("BrowserFreeInit needs a context and an IHyEnv");
            }
            // Overwrites any share from an earlier build, with null if none was set.
            BrowserFreeInit.share = share;
            // Fresco is set up only once; if the app already initialised it, that configuration is
            // kept and the buffer-memory chunk type below is not applied.
            if (!Fresco.hasBeenInitialized()) {
                Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
            }
            HyEnvManager.getInstance().setHyEnv(hyEnv);
            // The project manager gets the app's URL scheme from the environment passed in, so the
            // environment must be set before build().
            ProjectManager.getInstance().init(context, hyEnv.getScheme());
            LoadingViewManager.getInstance().setLoadingView(new QLoadingView());
            LoadingViewManager.getInstance().setAdView(new QAdLoadingView());
            // Each name is a fully qualified class name; the list's own comment covers names whose
            // class is absent.
            ProjectManager.getInstance().addGlobalPlugins(FRAMEWORK_PLUGINS);
        }
    }
}
