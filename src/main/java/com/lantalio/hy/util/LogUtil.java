/*
 * Sends the framework's log lines to Logcat under the caller's tag. e(Throwable) uses the tag "hy"
 * and logs the throwable's text with its stack trace, and String.valueOf turns a null message into
 * "null".
 */
package com.lantalio.hy.util;

import android.util.Log;

/**
 * Logcat wrapper of the hybrid framework.
 */
public class LogUtil {

    private static final String TAG = "hy";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
