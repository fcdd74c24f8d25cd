package com.lantalio.core.basectx.application;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the framework: keeps the application context for the static helpers.
 */
public class QApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
