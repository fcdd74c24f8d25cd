/*
 * Wraps the WeChat OpenSDK: makeIWXAP lazily creates one shared IWXAPI registered with the app id,
 * and the send methods build SendMessageToWX requests for web pages and mini programs. Each send
 * checks the required fields, shows a toast and returns when WeChat is missing or the scene is
 * unsupported, converts the thumbnail to JPEG bytes with bmpToByteArray and tags the request with
 * a channel-and-time transaction string. Exceptions are logged and not passed on.
 */
package com.lantalio.hy.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantalio.hy.base.R;
import com.lantalio.tools.log.QLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatUtil {

    /**
     * Prefixes for transaction strings; the texts match the channel keys in ShareCustomUtils.
     */
    private static final String TAG_WXTIMELINE = "wxTimeLine";
    private static final String TAG_WXFRIEND = "wxFriend";
    private static final String TAG_MINIPROGRAM ="webpage";
    private static final String TAG_WEBPAGE = "webpage";

    // 分享的数据类型
    public static final int TYPE_DATA_MINIPROGARAM = 1;
    public static final int TYPE_DATA_WEBPAGE = 0;

    /**
     * Used both to create the API object and to register the app with WeChat.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Shared by every caller once created; only makeIWXAP assigns it.
     */
    private static IWXAPI api;

    /**
     * Compared against getWXAppSupportAPI(); a lower value means the installed WeChat cannot take
     * timeline shares.
     */
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; // 微信支持朋友圈的最低版本号

    /**
     * The context is used only on the first successful call; later calls return the cached api
     * whatever context they pass, null included. It throws only when that first call gets a null
     * context.
     */
    public static IWXAPI makeIWXAP(Context context) throws Exception {
        if (api == null) {
            synchronized (WeChatUtil.class) {
                if (api == null) {
                    if (context == null) {
                        throw (new Exception("makeIWXAP() param context is null !"));
                    }
                    // Uses the application context so the shared api holds no reference to an
                    // activity.
                    api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID);
                    // 将应用注册到微信
                    api.registerApp(WX_APP_ID);
                }
            }
        }
        return api;
    }

    /**
     * Returns false both when WeChat is absent and when creating the api throws.
     */
    public static boolean hasInstallWeixin(Context context) {
        boolean retval = false;
        try {
            IWXAPI api = makeIWXAP(context);
            retval = api.isWXAppInstalled();
        } catch (Exception e) {
            QLog.d("hasInstallWeixin() exception :" + e.getMessage());
        }
        return retval;
    }

    public static boolean isSupportTimeLine(Context context) {
        boolean retval = false;
        try {
            IWXAPI api = makeIWXAP(context);
            retval = (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION);
        } catch (Exception e) {
            QLog.d("isSupportTimeLine() exception :" + e.getMessage());
        }
        return retval;
    }
    public static void sendMiniProgram(Context context, String userName, String path, String title, String des,
                                       Bitmap bitmap, String url, int miniprogramType, boolean toTimeline) {
        // An empty url, path or userName returns silently with no toast; ShareCustomUtils fills
        // defaults first so its calls pass this check when those defaults are non-empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(userName)) {
            return;
        }

        try {
            IWXAPI wxapi = makeIWXAP(context);
            if (!wxapi.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Timeline sharing of a mini program is always refused, after the install check.
            if (toTimeline) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_miniprogram_not_support_timeline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            WXMiniProgramObject miniProgram = new WXMiniProgramObject();

            miniProgram.userName = userName;// 小程序原始id
            miniProgram.webpageUrl = url;
            miniProgram.path = path;// 小程序页面路径
            miniProgram.miniprogramType = miniprogramType;// 正式版:0，测试版:1，体验版:2

            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = title;// 小程序消息title
            msg.description = des;// 小程序消息desc

            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, false);  // 小程序消息封面图片
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Since toTimeline is false here, the transaction reads "wxFriend_webpage" followed by
            // the current milliseconds.
            req.transaction = buildTransaction(toTimeline, TAG_MINIPROGRAM);
            req.message = msg;
            // Mini programs always go to a chat session.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        } catch (Exception e) {
            XLog.d("sendMiniProgram() exception :" + e.getMessage());
        }

    }

    // toTimeline: true : wechat wxTimeLine ; false : wechat wxfriends
    public static void sendWebPage(Context context, String url, String title, String des, Bitmap bitmap,
                                   boolean toTimeline) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            IWXAPI wxapi = makeIWXAP(context);
            if (!wxapi.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The version check applies only to timeline shares; friend shares skip it.
            if (toTimeline && wxapi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = des;
            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, false);  // 该模块不需要管理图片bitmap
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransaction(toTimeline, TAG_WEBPAGE);
            // The scene follows toTimeline, matching the channel prefix used in the transaction.
            req.scene = (toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);

            wxapi.sendReq(req);
        } catch (Exception e) {
            QLog.d("sendWebPage() exception :" + e.getMessage());
        }
    }

    /**
     * Copies the top-left square of side min(width, height) into an RGB_565 bitmap and encodes it
     * as JPEG at quality 100; for a 200x150 input the square is 150x150. The pixels are copied
     * unscaled, so the byte size depends on the caller passing an already small bitmap.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {

        int height = 0;
        int width = 0;
        int retry = 6;

        if (bitmap.getHeight() > bitmap.getWidth()) {
            height = bitmap.getWidth();
            width = bitmap.getWidth();
        } else {
            height = bitmap.getHeight();
            width = bitmap.getHeight();
        }

        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(source);
        while (retry > 0) {
            retry --;
            // Source and destination rectangles are equal, so the crop is drawn without scaling.
            canvas.drawBitmap(bitmap, new Rect(0,0, width, height), new Rect(0,0, width, height), null);
            // Both callers in this document pass false, so the caller keeps ownership of the
            // bitmap.
            if (bitmap != null && !bitmap.isRecycled() && needRecycle) {
                bitmap.recycle();
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // The bytes are already in output, so the intermediate bitmap can be freed.
            source.recycle();
            byte[] result = output.toByteArray();
            try {
                output.close();
                // ByteArrayOutputStream.close() has no effect, so the first pass returns here.
                return result;
            } catch (Exception e) {
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }
        }
        return null;
    }

    private static String buildTransaction(boolean toTimeline, String tag) {
        // With an empty tag the transaction is just the channel prefix, an underscore and the
        // milliseconds.
        String ts = (TextUtils.isEmpty(tag) ? String.valueOf(System.currentTimeMillis()) : (tag + System.currentTimeMillis()));
        StringBuilder sb = new StringBuilder();
        if (toTimeline) {
            sb.append(TAG_WXTIMELINE);
            sb.append("_");
            sb.append(ts);
        } else {
            sb.append(TAG_WXFRIEND);
            sb.append("_");
            sb.append(ts);
        }
        return sb.toString();
    }
}
