/*
 * Copies webview attributes into a HyWebViewInfo from two sources: an hy-scheme URI decoded by
 * HySchemeParse, and a JSON string from JavaScript parsed with fastjson. Only non-empty values
 * overwrite, so missing or blank fields keep what the info already held. Whenever a URL is read,
 * the hybrid id is derived from it again through URLHelper.getHybridId. The JSON path also accepts
 * "data" as initial data and an "options.showLoading" switch, which the scheme path does not read.
 */
package com.lantalio.hy.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.hywebview.HyWebViewInfo;

public class WebViewAttributeParseUtil {
    /**
     * 解析hy协议，更新hywebviewinfo属性
     *
     * @param webViewInfo
     * @param url
     */
    public static void parseHyScheme(HyWebViewInfo webViewInfo, String url) {
        // Each getter below is applied only when it returns non-empty text, so the order of
        // setters only matters for the hybrid id that follows the URL.
        Uri uri = Uri.parse(url);
        HySchemeParse hySchemeParse = new HySchemeParse(uri);
        String value = hySchemeParse.getWebViewName();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setName(value);
        }
        value = hySchemeParse.getUrl();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setUrl(value);
        }
        //重载url重新给hybridid赋值
        String hybridid = URLHelper.getHybridId(value);
        if (!TextUtils.isEmpty(hybridid)) {
            webViewInfo.setHybridId(hybridid);
        }

        value = hySchemeParse.getTitleType();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setNavibarType(value);
        }
        value = hySchemeParse.getAnimateType();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setAnimate(value);
        }
        value = hySchemeParse.getNavigation();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setNavigation(value);
        }
        value = hySchemeParse.getLoadViewType();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setLoadViewModule(value);
        }

        value = hySchemeParse.getMethod();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setMethod(value);
        }
        value = hySchemeParse.getPostData();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setPostData(value);
        }
        value = hySchemeParse.getMixedMode();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setMixedMode(value);
        }
        value = hySchemeParse.getOrientation();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setOrientation(value);
        }
        value = hySchemeParse.getRMenuVisibility();
        if (!TextUtils.isEmpty(value)) {
            webViewInfo.setRmenu(value);
        }

    }

    /**
     * 根据webviewjs传入属性的json串，更新hywebview属性
     *
     * @param webViewInfo
     * @param callParams
     */
    public static void parseWebViewAttributeJson(HyWebViewInfo webViewInfo, String callParams) {
        // Malformed JSON makes fastjson's parseObject throw, and that exception reaches the
        // caller.
        if (TextUtils.isEmpty(callParams)) {
            return;
        }
        String value;
        JSONObject jsonParams = JSONObject.parseObject(callParams);
        // A key that is present with a null value gives a null string, which the empty check
        // skips.
        if (jsonParams.containsKey("name")) {
            value = jsonParams.getString("name");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setName(value);
            }
        }
        if (jsonParams.containsKey("url")) {
            value = jsonParams.getString("url");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setUrl(value);
            }
            // The id is derived from the new value even if that value was empty, in which case
            // getHybridId returns null and nothing changes.
            String hybridid = URLHelper.getHybridId(value);
            if (!TextUtils.isEmpty(hybridid)) {
                webViewInfo.setHybridId(hybridid);
            }
        }
        if (jsonParams.containsKey("data")) {
            value = jsonParams.getString("data");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setInitData(value);
            }
        }
        if (jsonParams.containsKey("mixedmode")) {
            value = jsonParams.getString("mixedmode");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setMixedMode(value);
            }
        }
        if (jsonParams.containsKey("type")) {
            value = jsonParams.getString("type");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setNavibarType(value);
            }
        }
        if (jsonParams.containsKey("loadview")) {
            value = jsonParams.getString("loadview");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setLoadViewModule(value);
            }
        }
        if (jsonParams.containsKey("animate")) {
            value = jsonParams.getString("animate");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setAnimate(value);
            }
        }
        if (jsonParams.containsKey("method")) {
            value = jsonParams.getString("method");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setMethod(value);
            }
        }
        // The JSON key "query" fills the post data, matching the scheme's getPostData.
        if (jsonParams.containsKey("query")) {
            value = jsonParams.getString("query");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setPostData(value);
            }
        }
        if (jsonParams.containsKey("navigation")) {
            value = jsonParams.getString("navigation");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setNavigation(value);
            }
        }
        if (jsonParams.containsKey("orientation")) {
            value = jsonParams.getString("orientation");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setOrientation(value);
            }
        }
        if (jsonParams.containsKey("rmenu")) {
            value = jsonParams.getString("rmenu");
            if (!TextUtils.isEmpty(value)) {
                webViewInfo.setRmenu(value);
            }
        }
        // Loading can only be turned off here: showLoading must read exactly "false", and
        // getString turns a JSON boolean false into that text. Any other value leaves the setting
        // unchanged.
        if(jsonParams.getJSONObject("options")!=null){
            String showLoading = jsonParams.getJSONObject("options").getString("showLoading");
            if("false".equals(showLoading)){
                webViewInfo.setShowLoading(false);
            }
        }
    }
}
