/*
 * Lazily creates one shared instance that reads this app's package info through the context from
 * ProjectManager. Version name and code come from the package info fetched at construction;
 * getPkgVersionName performs its own lookup and caches the name.
 */
package com.lantalio.hy.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lantalio.hy.ProjectManager;

public class VersionInfo {

    private static VersionInfo mVersionInfo;
    private Context mContext = null;
    private PackageInfo pi = null;
    private String versionName;

    public static VersionInfo getInstance() {
        if (mVersionInfo == null) {
            mVersionInfo = new VersionInfo();
        }
        return mVersionInfo;
    }

    /**
     * Needs ProjectManager to already hold a context. If the package lookup fails, pi stays null
     * and the version getters return "".
     */
    private VersionInfo() {
        mContext = ProjectManager.getInstance().getContext();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            pi = packageManager.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getCid() {
        return "";
    }

    public String getVid() {
        return "";
    }

    public String getVersionName() {
        if (pi != null) {
            return pi.versionName;
        }

        return "";
    }

    public String getVersionCode() {
        if (pi != null) {
            // The int versionCode is turned into a decimal string.
            return pi.versionCode + "";
        }
        return "";
    }

    /**
     * The first successful lookup caches the name. A failed lookup caches "0.0.0"; a null
     * versionName leaves the cache empty, so the lookup repeats on the next call.
     */
    public String getPkgVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }

        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageInfo == null ? "0.0.0" : packageInfo.versionName;
        return versionName;
    }
}
