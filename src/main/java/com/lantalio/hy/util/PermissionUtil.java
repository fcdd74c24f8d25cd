/*
 * Tells whether the app holds a given permission, checked against QApplication's context, so the
 * check needs no activity.
 */
package com.lantalio.hy.util;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lantalio.core.basectx.application.QApplication;

/**
 * Runtime permission checks against the application context.
 */
public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(QApplication.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
