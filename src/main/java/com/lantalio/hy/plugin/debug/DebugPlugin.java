/*
 * Handles the "debug.log" script command outside release builds. The message is shown as a toast
 * when log printing is enabled, and it is appended with a timestamp to the debug info list when
 * debug is open. Toasts are posted to a main-looper Handler, and each new toast cancels the
 * previous one.
 */
package com.lantalio.hy.plugin.debug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.debug.fragment.DebugInfoActivity;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugPlugin implements HyPlugin {
    /**
     * Read and replaced only inside runnables posted to handler, so only on the main thread.
     */
    private Toast toast = null;
    private Handler handler;

    public DebugPlugin() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    @PluginAnnotation(name = "debug.log")
    public void receiveJsMsg(final JSResponse jsResponse, String jsCommand) {
        // In release builds every call is refused with an error before any data is read.
        if (HyEnvManager.getInstance().getHyEnv().isRelease()) {
            if (jsResponse != null) {
                jsResponse.error(-1, "Online invode refused!", null);
            }
            return;
        }
        ContextParam contextParam = jsResponse.getContextParam();
        if ("debug.log".equals(jsCommand)) {
            String message = "";
            // A missing data map or message key falls back to an empty string; other values are
            // converted with toString.
            if (contextParam.data != null && contextParam.data.get("message") != null) {
                message = contextParam.data.get("message").toString();
            }

            if (!HyEnvManager.getInstance().getHyEnv().isRelease() && DebugSettingHelper.isDebugOpen()) {
                if (DebugSettingHelper.isPrintLog()) {
                    toastSth(jsResponse.getContextParam().hyView.getContext(), message);
                }
                // A message "hello" logged at 14:05:09 is stored as "14:05:09 | hello".
                DebugInfoActivity.addString(0, new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(new Date(System.currentTimeMillis())) + " | " + message);
            }
        }
    }

    public void toastSth(final Context context, final String message) {

        // Posting lets this be called from any thread, while the toast is still created and shown
        // on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
    }
}
