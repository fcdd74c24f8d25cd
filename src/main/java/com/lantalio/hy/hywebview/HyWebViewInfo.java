/*
 * Holds the settings of one hybrid page, such as its URL, hybrid id, navigation bar type, request
 * method, post data and orientation, as plain fields with getters and setters. The static
 * isADBrowser reads the "hytype" query parameter of a URL, and the instance isADBrowser combines
 * that check with the navibarType field. copyTo copies every field into another instance, so that
 * holder takes on this page's settings.
 */
package com.lantalio.hy.hywebview;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The attributes of one hybrid page, from its hy scheme or the page's open call.
 */
public class HyWebViewInfo {

    private String name;
    private String url;
    private String hybridId;
    private String navibarType;
    private String animate;
    private String navigation;
    private String loadViewModule;
    private String method;
    private String postData;
    private String mixedMode;
    private String orientation;
    private String rmenu;
    private String initData;
    /**
     * Loading is shown unless a caller turns it off; copyTo carries this flag across like the
     * other fields.
     */
    private boolean showLoading = true;
    private int frameType;

    /**
     * A page opened as a plain browser ("hytype=browser" in its url).
     */
    public static boolean isADBrowser(String url) {
        // Null and empty URLs are never a browser page, so no URI is parsed for them.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            return "browser".equals(Uri.parse(url).getQueryParameter("hytype"));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isADBrowser() {
        // Either source is enough: a navibarType of "browser" returns true even when the URL
        // carries no hytype parameter.
        return "browser".equals(navibarType) || isADBrowser(url);
    }

    /**
     * Every field of the target is overwritten, including any that are null here; a null target
     * throws NullPointerException.
     */
    public void copyTo(HyWebViewInfo info) {
        info.name = name;
        info.url = url;
        info.hybridId = hybridId;
        info.navibarType = navibarType;
        info.animate = animate;
        info.navigation = navigation;
        info.loadViewModule = loadViewModule;
        info.method = method;
        info.postData = postData;
        info.mixedMode = mixedMode;
        info.orientation = orientation;
        info.rmenu = rmenu;
        info.initData = initData;
        info.showLoading = showLoading;
        info.frameType = frameType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHybridId() {
        return hybridId;
    }

    public void setHybridId(String hybridId) {
        this.hybridId = hybridId;
    }

    public String getNavibarType() {
        return navibarType;
    }

    public void setNavibarType(String navibarType) {
        this.navibarType = navibarType;
    }

    public String getAnimate() {
        return animate;
    }

    public void setAnimate(String animate) {
        this.animate = animate;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public String getLoadViewModule() {
        return loadViewModule;
    }

    public void setLoadViewModule(String loadViewModule) {
        this.loadViewModule = loadViewModule;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getMixedMode() {
        return mixedMode;
    }

    public void setMixedMode(String mixedMode) {
        this.mixedMode = mixedMode;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRmenu() {
        return rmenu;
    }

    public void setRmenu(String rmenu) {
        this.rmenu = rmenu;
    }

    public void setInitData(String initData) {
        this.initData = initData;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }
}
