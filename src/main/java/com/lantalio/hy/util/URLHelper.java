/*
 * Derives the hybrid id and the original image address from URL strings.
 */
package com.lantalio.hy.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lantalio.hy.res.HybridManager;

public class URLHelper {
    /**
     * 通过url获取hybridid
     *
     * @param url
     * @return hybridid
     */
    public static String getHybridId(String url) {
        String hybridid = null;
        if (TextUtils.isEmpty(url)) {
            return hybridid;
        }
        Uri uri = Uri.parse(url);
        try {
            // The "hybridid" query parameter wins; when it is absent, HybridManager resolves the
            // id from the URL. Any exception leaves the result null, and an empty URL also returns
            // null.
            hybridid = uri.getQueryParameter("hybridid");
            if (TextUtils.isEmpty(hybridid)) {
                hybridid = HybridManager.getInstance().getHybrididByUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hybridid;
    }

    /**
     * 获取图片原始url
     *
     * @param url
     * @return
     */
    public static String getImgOriginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String originUrl = url;
        String authority = null;
        if (url.contains("hylocalresource:")) {
            authority = "hylocalresource:";
        } else if (url.contains("//imghy")) {
            authority = "//imghy";
        }
        if (authority != null) {
            originUrl = url.substring(url.indexOf(authority) + authority.length());
        }
        return originUrl;
    }
}
