package com.lantalio.hy.contacts;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lantalio.atomenv.DeployType;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.util.HyWebSynCookieUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvUtils {

    public static final String SERVER_URL = "https://helper.host.example/app/home/index?hybridid=nb_imall";

    private static String customServerUrl;

    /**
     * The app's signature permission (manifest) that a sender of the main screens' broadcasts must
     * hold, so that no other app sends them.
     */
    public static final String INNER_BROADCAST_PERMISSION = "com.melvetro.cooperation.permission.INNER_BROADCAST";

    public static String getU01() {
        String cookie = HyWebSynCookieUtil.getCookie(SERVER_URL);
        return getU01FromCookie(cookie);
    }

    /**
     * Splits on ";" then at the first "=" and matches the trimmed name "U01", e.g. "a=1; U01=xyz"
     * and "U01=xyz; a=1" both give "xyz", and "a=1; U01=" gives "".
     */
    public static String getU01FromCookie(String cookieStr) {
        if (cookieStr == null) {
            return null;
        }
        String[] pairs = cookieStr.split(";");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue[0] != null) {
                if (nameAndValue[0].trim().equals("U01")) {
                    return nameAndValue[1];
                }
            }
        }
        return null;
    }

    public static String getHost() {
        String url = getServerUrl();
        // Takes the first dotted run of word characters with its port, if any, e.g.
        // "helper.host.example" from SERVER_URL or "127.0.0.1:8443" from a custom URL; "" when
        // nothing matches.
        Pattern pattern = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+(:\\d+)?");
        Matcher matcher = pattern.matcher(url);
        String group = "";
        if (matcher.find()) {
            group = matcher.group();
        }
        return group;
    }

    /**
     * Any deploy type other than OPS and PREPARE counts as debug.
     */
    public static boolean isDebugMode() {
        return !GlobalEnv.getInstance().getDeployType().equals(DeployType.OPS) && !GlobalEnv.getInstance().getDeployType().equals(DeployType.PREPARE);
    }

    public static String getHybridId() {
        return "nb_imall";
    }

    public static String getSchemeHead() {
        return "https://";
    }

    /**
     * The custom URL when one is set (setCustomServerUrl), else SERVER_URL.
     */
    public static String getServerUrl() {
        return TextUtils.isEmpty(customServerUrl) ? SERVER_URL : customServerUrl;
    }

    public static void setCustomServerUrl(String customServerUrl) {
        EnvUtils.customServerUrl = customServerUrl;
    }


    /**
     * Null or empty tags are ignored; every call passes JPush sequence 0.
     */
    public static void setPushTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            Set<String> sets = new HashSet<>();
            sets.add(tag);
            JPushInterface.setTags(QApplication.getContext(), 0, sets);
        }
    }

    public static void removePushTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            Set<String> sets = new HashSet<>();
            sets.add(tag);
            JPushInterface.deleteTags(QApplication.getContext(), 0, sets);
        }
    }

    public static void clearPushTags() {
        JPushInterface.cleanTags(QApplication.getContext(), 0);
    }
}
