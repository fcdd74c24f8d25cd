/*
 * Each plugin name maps to an app-wide broadcast action sent with the application context, and
 * then the page gets an empty success. Any name other than log-in and log-out falls through to
 * first_full_screen.
 */
package com.melvetro.plugins;

import android.content.Intent;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * 登录状态插件: tells the main screen that the user logged in or out, or that the first
 * (full-screen) login page has been shown.
 */
public class LogInPlugin implements HyPlugin {

    public static final String LOG_IN = "insur.userLogIn";
    public static final String LOG_OUT = "insur.userLogOut";
    public static final String FIRST_FULL_SCREEN = "insur.firstFullScreen";

    @Override
    public void onCreate() {
    }

    @PluginAnnotation(name = LOG_IN + "|" + LOG_OUT + "|" + FIRST_FULL_SCREEN)
    @Override
    public void receiveJsMsg(JSResponse response, String pluginName) {
        String action;
        if (LOG_IN.equals(pluginName)) {
            action = "user_log_in";
        } else if (LOG_OUT.equals(pluginName)) {
            action = "user_log_out";
        } else {
            action = "first_full_screen";
        }
        // The intent carries no extras, so receivers learn the event from its action alone.
        QApplication.getContext().sendBroadcast(new Intent(action));
        response.success(null);
    }

    @Override
    public void onDestory() {
    }
}
