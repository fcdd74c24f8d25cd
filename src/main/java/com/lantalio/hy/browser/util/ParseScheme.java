package com.lantalio.hy.browser.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Decides what HyMainActivity does with a hy URI: -1 opens nothing (no web page in "url"); 0 opens
 * the page and waits to hand its result to the caller that asked for one; 1 opens it and finishes.
 */
public class ParseScheme {

    private final Activity activity;

    public ParseScheme(Activity activity) {
        this.activity = activity;
    }

    public int parser(Uri uri) {
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                && !"file".equalsIgnoreCase(scheme)) {
            return -1;
        }
        return parserNoCheck(uri);
    }

    public int parserNoCheck(Uri uri) {
        return activity.getCallingActivity() != null ? 0 : 1;
    }
}
