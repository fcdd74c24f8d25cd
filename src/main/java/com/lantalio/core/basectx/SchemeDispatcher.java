package com.lantalio.core.basectx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app scheme URI (such as {@code <scheme>://hy?url=...}) inside this app, where
 * HyMainActivity takes it.
 */
public class SchemeDispatcher {

    public static void sendSchemeForResult(Activity activity, String uri, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
