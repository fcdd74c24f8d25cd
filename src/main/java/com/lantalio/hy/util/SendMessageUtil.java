/*
 * Tells a page, through its project's bridge, that it has been shown or hidden, by sending
 * PluginNames.WEBVIEW_SHOW or WEBVIEW_HIDE with no data.
 */
package com.lantalio.hy.util;

import com.lantalio.hy.Project;
import com.lantalio.hy.constants.PluginNames;
import com.lantalio.hy.context.IHyWebView;

/**
 * Tells a page that it is shown or hidden.
 */
public class SendMessageUtil {

    public static void sendShowMessage(IHyWebView hyWebView) {
        send(hyWebView, PluginNames.WEBVIEW_SHOW);
    }

    public static void sendHideMessage(IHyWebView hyWebView) {
        send(hyWebView, PluginNames.WEBVIEW_HIDE);
    }

    /**
     * A null page, or a page whose project is null, gets no message and raises no error.
     */
    private static void send(IHyWebView hyWebView, String action) {
        if (hyWebView == null) {
            return;
        }
        Project project = hyWebView.getProject();
        if (project != null) {
            project.getBridge().sendTo(hyWebView, action, null);
        }
    }
}
