/*
 * String helpers for URLs and OkHttp responses. It extracts hosts, detects fonts and images by
 * suffix (used when filtering resource statistics), checks IPv4 format, looks up query parameters,
 * and reads a response's content type and charset.
 */
package com.lantalio.hy.util;

import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Response;

public class UrlUtils {
    /**
     * Lowercase suffixes only; matching is case-sensitive and needs no leading dot.
     */
    private static List<String> fontSuff = new ArrayList<String>();
    private static List<String> imgSuff = new ArrayList<String>();

    static {
        fontSuff.add("svg");
        fontSuff.add("svgz");
        fontSuff.add("eot");
        fontSuff.add("woff");
        fontSuff.add("ttf");
        imgSuff.add("jpg");
        imgSuff.add("png");
        imgSuff.add("jpeg");
        imgSuff.add("webp");
    }

    public static String getHostByUrl(String url) {
        try {
            return url.startsWith("http") ? url.split("//")[1].split("/")[0] : url.split("/")[0];
        } catch (Throwable e) {
            return "";
        }
    }

    public static boolean urlSuffixed(String url, String suff) {
        // The suffix counts when it ends the URL or comes right before '?' or '#', so "a.woff?v=2"
        // matches. The test is a plain substring check, so "/fontsvg" also matches "svg".
        return url.endsWith(suff) || url.contains(suff + "?") || url.contains(suff + "#");
    }

    public static boolean isFont(String url) {
        for (String suff : fontSuff) {
            if (urlSuffixed(url, suff)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImg(String url) {
        for (String suff : imgSuff) {
            if (urlSuffixed(url, suff)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 利用正则表达式判断字符串是否是IPv4地址
     *
     * @param host
     * @return
     */
    public static boolean ipCheck(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return host.matches(regex);
    }

    public static String getQuery(String url, String key) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }

    public static String getOkHttpContenttype(Response response) {
        if (response.body().contentType() == null) {
            return "";
        }
        MediaType mediaType = response.body().contentType();
        String type;
        // When one part is empty, the parts are joined without the '/'.
        if (!TextUtils.isEmpty(mediaType.type()) && !TextUtils.isEmpty(mediaType.subtype())) {
            type = mediaType.type() + "/" + mediaType.subtype();
        } else {
            type = "";
            type += TextUtils.isEmpty(mediaType.type()) ? "" : mediaType.type();
            type += TextUtils.isEmpty(mediaType.subtype()) ? "" : mediaType.subtype();
        }
        return type;
    }

    public static String getOkHttpEncoding(Response response) {
        if (response.body().contentType() == null) {
            return "";
        }
        MediaType mediaType = response.body().contentType();
        // The charset declared by the media type is used, and UTF-8 when it declares none.
        return mediaType.charset(Charset.forName("UTF-8")).name();
    }
}
