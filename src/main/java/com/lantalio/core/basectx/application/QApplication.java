package com.lantalio.core.basectx.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base application of the framework: keeps the application context for the static helpers and
 * follows the activity stack.
 */
public class QApplication extends Application {

    private static Context context;

    /**
     * Activities created and not yet destroyed.
     */
    private static int stackCount;

    /**
     * Activities started and not yet stopped, and the name of the last one started.
     */
    private static int startedCount;
    private static String inStackName;

    public static Context getContext() {
        return context;
    }

    public static int getStackCount() {
        return stackCount;
    }

    /**
     * The class name of the activity in the foreground, or null when no activity of the stack is
     * started (the app is in the background).
     */
    public static String getInStackName() {
        return inStackName;
    }

    /**
     * The app's version as a JSON array of {"packageName", "version"}; "[]" when it cannot be
     * read.
     */
    public static String getVersionInfo() {
        JSONArray array = new JSONArray();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject app = new JSONObject();
            app.put("packageName", info.packageName);
            app.put("version", info.versionName);
            array.put(app);
        } catch (Exception e) {
            // no version known
        }
        return array.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        stackCount = 0;
        startedCount = 0;
        inStackName = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                stackCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                inStackName = activity.getClass().getName();
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCount <= 0) {
                    startedCount = 0;
                    inStackName = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                stackCount--;
            }
        });
    }
}
