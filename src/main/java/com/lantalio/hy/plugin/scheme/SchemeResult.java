package com.lantalio.hy.plugin.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lantalio.hy.ProjectManager;

import java.util.Arrays;
import java.util.List;

/**
 * Opens the links that a web page can't show itself (the app's own scheme, tel:, mailto:, other
 * apps' schemes) with the activity that takes them.
 */
public class SchemeResult {

    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "file", "about",
            "javascript", "data", "blob", "content");

    /**
     * Returns 1 when an activity was started for the URL, 0 when the web view should load it.
     */
    public static int openStandaloneScheme(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase())) {
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (scheme.equals(ProjectManager.getInstance().getScheme())) {
            intent.setPackage(context.getPackageName());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return 0;
        }
        context.startActivity(intent);
        return 1;
    }
}
