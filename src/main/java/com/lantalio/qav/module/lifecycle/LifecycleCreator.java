/*
 * Wraps the process Application in a lazily made singleton: the first context passed decides it,
 * and contexts passed in later calls are ignored.
 */
package com.lantalio.qav.module.lifecycle;

import android.app.Application;
import android.content.Context;

/**
 * Registers lifecycle callbacks on the application of the given context.
 */
public class LifecycleCreator {

    private static LifecycleCreator instance;

    private final Application mApplication;

    private LifecycleCreator(Application application) {
        mApplication = application;
    }

    public static synchronized LifecycleCreator getInstance(Context context) {
        if (instance == null) {
            // An Application is used as it is, and any other context is resolved to its
            // application context before the cast.
            Context app = context instanceof Application ? context : context.getApplicationContext();
            instance = new LifecycleCreator((Application) app);
        }
        return instance;
    }

    public void registerActivityLifecycleCallbacks(LifecycleCallback callback) {
        mApplication.registerActivityLifecycleCallbacks(callback);
    }
}
