package com.melvetro.cooperation.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantalio.hy.share.ShareCustomUtils;
import com.lantalio.hy.share.WeChatUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback screen: its SDK delivers the answer to a share here. The answer goes on to
 * XShare's receiver as the broadcast "com.qunar.share.response".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String ACTION_SHARE_RESPONSE = "com.qunar.share.response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // an intent that is no WeChat answer calls neither onReq nor onResp
            if (!WeChatUtil.makeIWXAP(this).handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    /**
     * The channel is the start of the request's transaction (WeChatUtil's "wxFriend_…" or
     * "wxTimeLine_…"); an answer to anything else is "invalid". The result is 0 for success and
     * WeChat's error code made positive for a failure, as XShare reads only codes from 0 up.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        String transaction = baseResp.transaction == null ? "" : baseResp.transaction;
        String channel = transaction.substring(0, Math.max(transaction.indexOf('_'), 0));
        Intent intent = new Intent(ACTION_SHARE_RESPONSE);
        intent.setPackage(getPackageName());
        if (ShareCustomUtils.SHARE_CHANNEL_WECHAT_FRIENDS.equals(channel)
                || ShareCustomUtils.SHARE_CHANNEL_WECHAT_TIMELINE.equals(channel)) {
            intent.putExtra("SHARE_WX_CHANNEL", channel);
            intent.putExtra("share.wx.response", Math.abs(baseResp.errCode));
        } else {
            intent.putExtra("SHARE_CUSTOM_CHANNEL", "invalid");
        }
        sendBroadcast(intent);
        finish();
    }
}
