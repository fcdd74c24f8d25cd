package com.lantalio.hy.util;

import android.webkit.CookieManager;

/**
 * Reads and syncs the cookies that the web views store (android.webkit.CookieManager).
 */
public class HyWebSynCookieUtil {

    /**
     * @return the cookie header string ("a=1; b=2") stored for the url, or null when none
     */
    public static String getCookie(String url) {
        try {
            return CookieManager.getInstance().getCookie(url);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Writes the web views' cookies to storage.
     */
    public static void synCookie() {
        try {
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
