/*
 * Debug-only helpers that need the application context.
 */
package com.melvetro.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lantalio.core.basectx.application.QApplication;
import com.melvetro.cooperation.BuildConfig;

public class CooperationUtils {

    /**
     * A debug toast: shown only in a debug build.
     */
    public static void CToast(final String msg) {
        // Release builds, and a missing application context, skip the toast.
        if (!BuildConfig.DEBUG || QApplication.getContext() == null) {
            return;
        }
        // Posting to the main looper lets callers on any thread show the toast; the context is
        // read again when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
