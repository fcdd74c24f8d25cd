/*
 * Links into a chain of plugin handlers: each received action is first passed to the next handler,
 * if one is set, and then two webview actions drive the loading view controller of the wrapped
 * HyLoadingWebView.
 */
package com.lantalio.hy.context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.controller.ILoadingViewController;
import com.lantalio.hy.hywebview.HyLoadingWebView;

public class LoadingViewPluginHandler implements PluginHandler {

    /**
     * hyWebView
     */
    private HyLoadingWebView hyLoadingView = null;


    /**
     * 下一个pluginHandler
     */
    private PluginHandler pluginHandler = null;

    /**
     * 构造函数
     */
    public LoadingViewPluginHandler(HyLoadingWebView hyLoadingView) {
        this.hyLoadingView = hyLoadingView;
    }

    @Override
    public void receive(String action, Object data) {
        // Forwarding happens first and ignores the action name, so every downstream handler sees
        // each action before this one acts.
        if (pluginHandler != null) {
            pluginHandler.receive(action, data);
        }
        if ("webview.hideLoadView".equals(action)) {
            ILoadingViewController iLoadingViewController = hyLoadingView.getILoadingViewController();
            iLoadingViewController.hideLoding();
            iLoadingViewController.currentLoadNotShowLoading();
        } else if ("webview.showLoading".equals(action)) {
            // For this action data must be a JSONObject, or the cast fails.
            String show = ((JSONObject) data).getString("show");
            if (TextUtils.isEmpty(show)) {
                return;
            }
            ILoadingViewController iLoadingViewController = hyLoadingView.getILoadingViewController();
            // Only the exact text true turns custom loading on; any other non-empty value, such as
            // false or TRUE, turns it off.
            if (show.equals("true")) {
                iLoadingViewController.setCustomerLoading(true);
            } else {
                iLoadingViewController.setCustomerLoading(false);
            }
        }
    }

    /**
     * 设置下一个pluginHandler
     */
    public void setPluginHandler(PluginHandler pluginHandler) {
        // Passing null ends the chain at this handler.
        this.pluginHandler = pluginHandler;
    }
}
