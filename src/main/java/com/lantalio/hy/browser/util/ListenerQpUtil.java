package com.lantalio.hy.browser.util;

import android.os.Handler;

import com.lantalio.hy.browser.view.HyView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a newly opened page once its open animation has had its time, unless the page is closed
 * first.
 */
public class ListenerQpUtil {

    private static final Map<String, Runnable> loads = new HashMap<String, Runnable>();

    /**
     * Returns the hybrid id of the page.
     */
    public static String loadUrl(final String url, Handler handler, final HyView hyView, int delay) {
        Runnable load = new Runnable() {
            @Override
            public void run() {
                loads.remove(url);
                hyView.loadUrl();
            }
        };
        loads.put(url, load);
        handler.postDelayed(load, delay);
        return hyView.getWebViewInfo().getHybridId();
    }

    public static void removeLoadRunnable(Handler handler, String url) {
        Runnable load = loads.remove(url);
        if (load != null) {
            handler.removeCallbacks(load);
        }
    }
}
