/*
 * Writes to Logcat under the fixed tag QLog unless a tag is given; String.valueOf makes a null
 * message print as null.
 */
package com.lantalio.tools.log;

import android.util.Log;

/**
 * Logcat wrapper of the framework.
 */
public class QLog {

    private static final String TAG = "QLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
