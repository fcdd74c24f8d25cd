package com.lantalio.qav.uelog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Uploads the packed log files of a directory.
 */
public abstract class QAVSender {

    private static volatile String serverUrl;

    /**
     * The JSON of the "c" (client) part, or null when there is none.
     */
    protected abstract String getCparam(Context context);

    public abstract void sendLog(Context context, File path);

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Setting: sends the uploads to this URL instead of the sender's own one (null restores it).
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    protected static String serverUrl(String ownUrl) {
        String url = serverUrl;
        return url == null ? ownUrl : url;
    }
}
