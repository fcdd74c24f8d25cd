/*
 * Sends the share module's log lines to Logcat, tagged "XShare" by the one-argument methods and
 * with the caller's tag by the others. String.valueOf turns a null message into "null".
 */
package com.lantalio.hy.share;

import android.util.Log;

/**
 * Logcat wrapper of the share module.
 */
public class XLog {

    private static final String TAG = "XShare";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
