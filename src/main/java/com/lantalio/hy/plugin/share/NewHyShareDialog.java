/*
 * Shows a two-item dialog and turns the picked item into a share request for the app's IShare. A
 * success or failure toast reports the result. The title, URL and web view come from the Build
 * builder and are fixed once built. Nothing appears when the app has set no share channel or no
 * activity is given.
 */
package com.lantalio.hy.plugin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.base.R;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.context.IHyWebView;

/**
 * The title bar's share: lets the user pick WeChat friends or Moments and shares the page's title
 * and URL through the app's IShare.
 */
public class NewHyShareDialog {

    /**
     * This is one of the action names that SharePlugin serves, so IShare sees the same action for
     * a title-bar share as for a page's own share call.
     */
    static final String ACTION_SHARE = "share.shareToPlatform";
    /**
     * Indexed by the dialog's "which", so this order must match the items array: 0 is friends, 1
     * is the timeline.
     */
    private static final String[] SHARE_TYPES = {"WechatFriends", "WechatTimeline"};

    private final String title;
    private final String url;
    private final IHyWebView hyWebView;

    private NewHyShareDialog(Build build) {
        this.title = build.title;
        this.url = build.url;
        this.hyWebView = build.hyWebView;
    }

    public void share(final Activity activity) {
        final IShare share = BrowserFreeInit.getShare();
        // With no channel or activity the call returns quietly, with no dialog and no toast.
        if (share == null || activity == null) {
            return;
        }
        String[] items = {activity.getString(R.string.pub_hy_share_wx_friend),
                activity.getString(R.string.pub_hy_share_wx_timeline)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pub_hy_share_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject params = new JSONObject();
                        params.put("shareType", SHARE_TYPES[which]);
                        params.put("title", title);
                        // An explicit URL wins; otherwise the web view's current URL is used, and
                        // with neither set the link is null.
                        params.put("link", url != null ? url : hyWebView == null ? null : hyWebView.getUrl());
                        // No bitmap is passed, so the share carries only the shareType, title and
                        // link JSON.
                        share.share(activity, ACTION_SHARE, null, params.toJSONString(), new IShareCallback() {
                            @Override
                            public void success(String json) {
                                Toast.makeText(activity, R.string.pub_hy_share_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void fail(String json) {
                                Toast.makeText(activity, R.string.pub_hy_share_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.pub_hy_share_cancel, null)
                .show();
    }

    /**
     * Each setter returns the builder for chaining; unset values stay null and are handled as
     * shown in the link fallback.
     */
    public static class Build {
        private String title;
        private String url;
        private IHyWebView hyWebView;

        public Build setTitle(String title) {
            this.title = title;
            return this;
        }

        public Build setUrl(String url) {
            this.url = url;
            return this;
        }

        public Build setHyWebView(IHyWebView hyWebView) {
            this.hyWebView = hyWebView;
            return this;
        }

        public NewHyShareDialog build() {
            return new NewHyShareDialog(this);
        }
    }
}
