package com.lantalio.hy.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handler names for pages outside the known hosts (checkJsApi): the names they may call, the
 * names refused to an ad browser and the names refused to a normal one. Each getter returns a new
 * list, so callers may edit it.
 */
public class AdAllowHandlerName {

    private static final AdAllowHandlerName INSTANCE = new AdAllowHandlerName();

    /** What any page may call: page, title and share actions and plain tools. */
    private static final String[] ALLOW = {
            "checkJsApi", "openLocation", "tool.setClipboard", "tool.getClipboard",
            "native.getDeviceInfo", "share.shareToPlatform", "single_share",
            "webview.open", "webview.push", "webview.back", "webview.setName",
            "webview.showLoading", "webview.hideLoadView", "navigation.display",
            "navigation.displayStatus", "navigation.refresh", "navigator.refresh",
            "showOptionMenu", "hideOptionMenu", "event.sendEvent"};

    /** Refused to an ad browser: what reads or writes the user's data or the device. */
    private static final String[] REJECT = {
            "tool.chooseContact", "insertCalendarEvent", "deleteCalendarEvent",
            "tool.getClipboard", "uploadImage", "uploadImage.v1", "debug.log", "getIDs"};

    /** Refused to a normal browser: getIDs has no handler that answers it. */
    private static final String[] NORMAL_REJECT = {"getIDs"};

    public static AdAllowHandlerName getInstance() {
        return INSTANCE;
    }

    public List<String> getList() {
        return new ArrayList<>(Arrays.asList(ALLOW));
    }

    public List<String> getRejectList() {
        return new ArrayList<>(Arrays.asList(REJECT));
    }

    public List<String> getNormalRejectList() {
        return new ArrayList<>(Arrays.asList(NORMAL_REJECT));
    }
}
