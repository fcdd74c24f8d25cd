/*
 * Builds statistics events for hybrid pages as JSON and hands them to a QAVLog logger that is
 * reached only through reflection. Each public method first checks isAvaliable, then strips the
 * URL with clearUrlQuery, fills a JSONObject, and passes a module name and a "tag:json" string to
 * invokeQAV. Resource events drop font and image URLs using UrlUtils before sending the offline
 * record under module "qp"; the other events use module "hy". Reflection and JSON failures are
 * printed and swallowed, so callers never see an exception from logging.
 */
package com.lantalio.hy.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lantalio.hy.res.HyResInitializer;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {

    /**
     * webview出错统计
     *
     * @param url
     * @param errorMessage
     * @param errorCode
     */
    public static void webViewLoadUrlError(String url, String errorMessage, int errorCode) {
        if (isAvaliable()) {
            JSONObject json = new JSONObject();
            try {
                // The query is removed so that the same page with different parameters is reported
                // under one URL.
                url = clearUrlQuery(url);
                json.put("url", url);
                json.put("errcode", errorCode);
                json.put("desc", errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs even if a put above failed, so the event carries whatever fields were
            // filled before the exception.
            invokeQAV("hy", "weberror:" + json.toString());
        }
    }

    /**
     * @param hybridId
     */
    public static void pluginStatistics(String url,String hybridId, String plguinName) {
        if (isAvaliable()) {
            JSONObject json = new JSONObject();
            try {
                url = clearUrlQuery(url);
                json.put("url", url);
                json.put("hybridId", hybridId);
                json.put("plguinName", plguinName);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            invokeQAV("hy", "plugin:" + json.toString());
        }
    }

    /**
     * hy日志方法
     *
     * @param key
     * @param value
     */
    public static void hyLogInfo(String url,String key, String value) {
        if (isAvaliable()) {
            JSONObject json = new JSONObject();
            try {
                url = clearUrlQuery(url);
                json.put("url", url);
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invokeQAV("hy", "logInfo:" + json.toString());
        }
    }

    /**
     * 页面打开耗时统计
     */
    public static void openTimeStatistics(String url, double usetime) {
        if (isAvaliable()) {
            JSONObject json = new JSONObject();
            try {
                url = clearUrlQuery(url);
                json.put("url", url);
                // The value is divided by 1000 as a double, so 2500 becomes 2.5 with no integer
                // truncation.
                json.put("time", usetime / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invokeQAV("hy", "loadtime:" + json.toString());
        }
    }

    /**
     * 资源加载统计，只统计离线资源，字体和图片除外
     */
    public static void resourcesStatictics(String hybridId, int ver, String url,
                                           boolean isoffline) {
        if (isAvaliable()) {
            if (isoffline) {
                // An empty URL skips the suffix check and is still recorded as an offline load.
                if (!TextUtils.isEmpty(url) && (UrlUtils.isFont(url) || UrlUtils.isImg(url))) {
                    return;
                }
                offLineStatics(hybridId, ver, url);
            }
        }
    }

    /**
     * hybrid面打开方式统计 -> 加载离线包资源
     */
    private static void offLineStatics(String hybridId, int ver, String url) {
        JSONObject json = new JSONObject();
        try {
            // A null id is replaced by "" so that the "hybridid" key is always written.
            json.put("hybridid", hybridId == null ? "" : hybridId);
            json.put("ver", ver);
            url = clearUrlQuery(url);
            json.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        invokeQAV("qp", "offline:" + json.toString());
    }

    /**
     * hybrid面打开方式统计 -> 加载在线资源
     */

    private static void onlineStatics(String url) {
        JSONObject json = new JSONObject();
        try {
            url = clearUrlQuery(url);
            json.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        invokeQAV("qp", "online:" + json.toString());
    }

    /**
     * Looks up VersionUtils.getAtomVersionCode(String) by reflection and makes it accessible; a
     * missing class or method is printed and ignored.
     */
    private static boolean isAvaliable() {
        try {
            Class<?> versionUtils = Class.forName("com.lantalio.atomenv.version.VersionUtils");
            Method methodAtom = versionUtils.getDeclaredMethod("getAtomVersionCode",
                    new Class[] {String.class});
            methodAtom.setAccessible(true);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets the logger through the static getInstance(Context), which is why the first invoke
     * passes null as the target, using the context held by HyResInitializer.
     */
    private static void invokeQAV(String module, String message) {
        try {
            Class<?> uelogCls = Class.forName("com.lantalio.qav.uelog.QAVLog");
            Method getinstance = uelogCls.getMethod("getInstance",
                    new Class[] {Context.class});
            Object[] objects = new Object[1];
            objects[0] = HyResInitializer.getContext();
            Object uelogInstance = getinstance.invoke(null, objects);

            Method logForHybrid = uelogCls.getMethod("logForHybrid",
                    new Class[] {String[].class});
            Object strs = Array.newInstance(String.class, 2);
            Array.set(strs, 0, module);
            Array.set(strs, 1, message);
            // The String[] is wrapped in an Object[] so that reflection passes it as the single
            // array parameter instead of spreading it into two arguments.
            logForHybrid.invoke(uelogInstance, new Object[] {strs});

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String clearUrlQuery(String url) {
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        String fragament = uri.getFragment();
        if (fragament != null) {
            if (fragament.contains("?")) {
                String[] fragaments = fragament.split("\\?");
                if (fragaments != null && fragaments.length > 1) {
                    fragament = fragaments[0];
                }
            }
            if (fragament != null && fragament.contains("&")) {
                fragament = fragament.substring(0, fragament.indexOf("&"));
            }
            builder.fragment(fragament);
        }
        return builder.build().toString();
    }
}
