/*
 * Implements IShare for WeChat: share accepts the actions "share.shareToPlatform" and
 * "single_share", parses the params JSON and reshapes it into the shareListItems form that
 * ShareCustomUtils.setData reads. parseJson also sets the instance field dataTypeInt, which share
 * reads right afterwards, so parsing must come before setData. Before each share a broadcast
 * receiver is registered for the result and any earlier one is unregistered, keeping at most one
 * active. The receiver maps channel keys back to shareType names, reports success or failure to
 * the callback and unregisters itself once it has a final answer.
 */
package com.lantalio.hy.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.plugin.share.IShareCallback;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class XShare implements IShare {

    /**
     * typeMap maps shareType to channel key. reverseTypeMap is its reverse, built in the static
     * block, so new typeMap entries appear in both.
     */
    private static Map<String, String> typeMap = new HashMap<>();
    private static Map<String, String> reverseTypeMap = new HashMap<>();

    static {
        typeMap.put("WechatTimeline", "wxTimeLine");
        typeMap.put("WechatFriends", "wxFriend");

        for (Map.Entry<String, String> entry : typeMap.entrySet()) {
            reverseTypeMap.put(entry.getValue(),  entry.getKey());
        }
    }

    /**
     * Held softly and weakly; if either is cleared before the next share, that earlier receiver is
     * not unregistered here.
     */
    private SoftReference<BroadcastReceiver> lastReceiverReference;
    private WeakReference<Context> lastReceiverContext;
    /**
     * Overwritten by every parseJson call and read by share right after it.
     */
    private int dataTypeInt = WeChatUtil.TYPE_DATA_WEBPAGE;

    /**
     * @param context 上下文对象
     * @param actionType 分享类型
     * @param imgBitmap Bitmap对象
     * @param params 分享平台参数
     * @param iShareCallback 分享结果回调
     */
    @Override
    public void share(Context context, String actionType, Bitmap imgBitmap, String params, IShareCallback iShareCallback) {

        // Any other actionType is ignored with no callback.
        if("share.shareToPlatform".equals(actionType) || "single_share".equals(actionType)){
            JSONObject shareObj = JSONObject.parseObject(params);
            JSONObject jsonObject = getSingleShareData(shareObj,actionType) ;
            // Null when shareType is not in typeMap; then no receiver is registered, nothing is
            // shared and the callback is never called.
            if(jsonObject == null){return ;}
            registerShareBroadcast(context, iShareCallback);
            // The cast requires an Activity; any other Context throws ClassCastException.
            ShareCustomUtils.setData((Activity) context, jsonObject.toString(), dataTypeInt);
        }

    }

    /**
     * 
     * @param context 上下文
     * @param actionType 分享类型
     * @param text 分享文本
     * @param link 分享链接
     * @param imgUrl 图片链接
     * @param imgBitmap Bitmap对象
     */
    @Override
    public void share(Context context, String actionType, String text, String link, String imgUrl, Bitmap imgBitmap) { }

    /**
     * 
     * @param share 分享数据
     * @return JSONObject
     */
    private JSONObject parseJson(JSONObject share){

        if(share==null){
            return null ;
        }

        JSONObject shareResult = new JSONObject() ;

        String type = share.getString("shareType");
        // Only "WechatTimeline" and "WechatFriends" map to channels, for example "WechatFriends"
        // gives "wxFriend".
        String channelKey = typeMap.get(type);
        if(channelKey==null){
            XLog.e("解析json类型失败", "分享类型为空或者为Default");
            return null;
        }
        String miniProgramImageUrl = share.getString("imgUrl");
        String shareWebPageTitle = share.getString("title");
        String shareWebPageMsg = share.getString("desc");
        String shareWebPageUrl = share.getString("link");
        String dataType = share.getString("dataType");
        shareResult.put("channelKey", channelKey);

        // Any dataType other than "wechat_miniProgram", null included, takes the web page branch.
        if(dataType!=null && dataType.equals("wechat_miniProgram")){
            dataTypeInt = WeChatUtil.TYPE_DATA_MINIPROGARAM;
            String id = share.getString("id");
            String miniProgramType = share.getString("type");
            String webPageUrl = share.getString("webPageUrl");
            shareResult.put("miniProgramUserName", id);
            // For mini programs the "link" value becomes the page path inside the mini program,
            // while "webPageUrl" is stored separately; "imgUrl" supplies the image in both
            // branches.
            shareResult.put("miniProgramPath", shareWebPageUrl);
            shareResult.put("miniProgramTitle", shareWebPageTitle);
            shareResult.put("miniProgramMsg", shareWebPageMsg);
            shareResult.put("miniProgramImageUrl", miniProgramImageUrl);
            shareResult.put("miniProgramType", miniProgramType);
            shareResult.put("miniProgramWebPageUrl", webPageUrl);
        }else {
            dataTypeInt = WeChatUtil.TYPE_DATA_WEBPAGE;
            shareResult.put("shareWebPageTitle", shareWebPageTitle);
            shareResult.put("shareWebPageMsg", shareWebPageMsg);
            shareResult.put("shareWebPageImgUrl", miniProgramImageUrl);
            shareResult.put("shareWebPageUrl", shareWebPageUrl);
        }
        return shareResult ;

    }

    /**
     * @param json 分享数据
     * @param actionType 分享类型
     * @return JSONObject
     */
    private JSONObject getSingleShareData(JSONObject json , String actionType){

        JSONObject shareItem = parseJson(json);
        if (shareItem == null) {
            return null;
        }

        // Produces {"shareListItems": [item]}, the shape ShareListInfo is parsed from.
        JSONArray shareLists = new JSONArray();
        shareLists.add(shareItem);
        JSONObject resultParams = new JSONObject();
        resultParams.put("shareListItems", shareLists);

        return resultParams ;
    }


    /**
     * @param context 上下文
     * @param iShareCallback 分享结果回调
     */
    private void registerShareBroadcast(Context context, final IShareCallback iShareCallback) {

        IntentFilter iFilter = new IntentFilter("com.qunar.share.response");
        // Drops the previous receiver first, through the context it was registered on. The
        // exception is ignored because onReceive may already have unregistered it.
        if (lastReceiverReference != null && lastReceiverReference.get() != null) {
            try {
                // Unregisters through the context that registered the receiver, since that is
                // where the registration lives.
                lastReceiverContext.get().unregisterReceiver(lastReceiverReference.get());
            } catch (Exception e) {
            }
        }

        ShareBroadcastReceiver shareReceiver = new ShareBroadcastReceiver(iShareCallback);
        lastReceiverReference = new SoftReference<BroadcastReceiver>(shareReceiver);
        lastReceiverContext = new WeakReference<Context>(context);
        // Registered before setData runs, so the receiver is already listening when the share
        // starts.
        context.registerReceiver(shareReceiver, iFilter);
    }

    private class ShareBroadcastReceiver extends BroadcastReceiver {

        private IShareCallback shareCallback = null;

        public ShareBroadcastReceiver(IShareCallback shareCallback) {
            this.shareCallback = shareCallback;

        }

        /**
         * 
         * @param context 上下文对象
         * @param intent 参数
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return ;
            }

            // -1 stands for a broadcast that carries no WeChat result code.
            int retval = intent.getIntExtra("share.wx.response", -1);
            String customChannel = intent.getStringExtra("SHARE_CUSTOM_CHANNEL");
            String wxChannel = intent.getStringExtra("SHARE_WX_CHANNEL");
            String customShareType = reverseTypeMap.get(customChannel);
            String wxShareType = reverseTypeMap.get(wxChannel);
            // An "invalid" custom channel ends the wait without calling the callback.
            if("invalid".equals(customChannel)){
                context.unregisterReceiver(this);
                return ;
            }

            // When the WeChat channel is not a known key, the custom channel decides: a non-WeChat
            // custom type reports success and unregisters, while a WeChat custom type returns
            // still registered to wait for a later broadcast carrying SHARE_WX_CHANNEL.
            if (!"WechatTimeline".equals(wxShareType) && !"WechatFriends".equals(wxShareType)) {
                JSONObject result = new JSONObject();
                result.put("shareType", customShareType);
                if(!"WechatTimeline".equals(customShareType) && !"WechatFriends".equals(customShareType)){
                    if (shareCallback != null) {
                        shareCallback.success(result.toJSONString());
                    }
                    context.unregisterReceiver(this);
                }
                return ;
            }

            // A code of 0 reports success and a positive code reports failure, both ending with
            // unregistering; a missing code leaves the receiver registered.
            if (retval > -1 ) {
                JSONObject result = new JSONObject();
                result.put("shareType", wxShareType);
                if (shareCallback != null) {
                    if (retval == 0) {
                        shareCallback.success(result.toJSONString());
                    } else {
                        shareCallback.fail(result.toJSONString());
                    }
                }
                context.unregisterReceiver(this);
            }
        }
    }

}
