/*
 * Serves the two share actions named in its annotation by passing the page's data JSON and the
 * action name to the app's IShare. The IShare callback then answers the page: success with the
 * parsed JSON, failure with error code -1 and the parsed JSON. Without a configured channel the
 * page gets an immediate error.
 */
package com.lantalio.hy.plugin.share;

import com.alibaba.fastjson.JSON;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * The page's share actions: hands the action and its params to the app's IShare
 * (BrowserFreeInit.Build.setShare), whose result answers the page.
 */
public class SharePlugin implements HyPlugin {

    /**
     * Used for both the missing-channel error and a failed share, so the page tells them apart
     * only by the message.
     */
    private static final int ERROR_CODE_SHARE_FAILED = -1;

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
    }

    @PluginAnnotation(name = "share.shareToPlatform|single_share")
    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String handlerName) {
        ContextParam contextParam = jsResponse.getContextParam();
        IShare share = BrowserFreeInit.getShare();
        if (share == null) {
            // The page gets an answer at once here, since no IShare callback will ever run.
            jsResponse.error(ERROR_CODE_SHARE_FAILED, "没有分享渠道", null);
            return;
        }
        // The action name is passed through so that one IShare can handle both actions, and the
        // page data goes as a JSON string.
        share.share(contextParam.hyView.getContext(), handlerName, null, contextParam.data.toJSONString(),
                new IShareCallback() {
                    @Override
                    public void success(String json) {
                        jsResponse.success(JSON.parseObject(json));
                    }

                    @Override
                    public void fail(String json) {
                        jsResponse.error(ERROR_CODE_SHARE_FAILED, "分享失败", JSON.parseObject(json));
                    }
                });
    }
}
