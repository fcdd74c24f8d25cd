/*
 * Keeps one process-wide context for the offline-package code, set by the first getInstance call.
 */
package com.lantalio.hy.res;

import android.content.Context;

/**
 * Starts the offline-package system with the app's context.
 */
public class HyResInitializer {

    private static HyResInitializer instance;
    private static Context context;

    private HyResInitializer(Context context) {
        // The application context is preferred, so an activity is not held.
        HyResInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is kept; later arguments are ignored.
     */
    public static synchronized HyResInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new HyResInitializer(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has been called.
     */
    public static Context getContext() {
        return context;
    }
}
