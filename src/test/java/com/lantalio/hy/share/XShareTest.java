/*
 * Each test sets up the WeChat package with installWeChat, opens a page, sends a share bridge call
 * and reads back the intent the SDK tries to start, checking its extras. answer then plays
 * WeChat's reply, so the page's pending call completes. A local HTTP server serves a 1200 by 800
 * PNG as the share image, and the static api field in WeChatUtil is cleared before every test, so
 * no handle from an earlier test carries over. The tests cover success and cancel answers,
 * refusals shown as toasts, the title bar's share menu, the bitmap loader and the default chat
 * scene.
 */
package com.lantalio.hy.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.HyPageDriver;
import com.melvetro.cooperation.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * Shares from a page through the WeChat SDK to a WeChat app that Robolectric's package manager
 * stands in for: the request is the activity the SDK starts, the answer goes back through the
 * SDK's own sender to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XShareTest {

    private static final String PAGE = "https://m.site-a.example/p.html?hybridid=nb_imall";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String imgUrl;

    @Before
    public void setUp() throws Exception {
        // The SDK handle lives in a static field; nulling it by reflection keeps state from one
        // test out of the next.
        Field api = WeChatUtil.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
        // a photo-sized card: its full-size JPEG is far over what WeChat takes as a thumbnail
        int[] pixels = new int[1200 * 800];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are opaque, with red rising across each row, green rising down the rows and
            // blue cycling every seven pixels. The variation keeps the image from compressing to a
            // tiny file.
            pixels[i] = 0xff000000 | (i % 1200 * 255 / 1200) << 16 | (i / 1200 * 255 / 800) << 8 | i % 7 * 30;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 1200, 800, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 binds any free port; imgUrl is built from the bound port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/card.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        imgUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/card.png";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aPageSharesAndWeChatsAnswerReachesIt() throws Exception {
        // The same supported version is used in every test where a share is expected to go
        // through.
        installWeChat(0x27000D00);
        HyPageDriver page = HyPageDriver.open(PAGE);
        String id = page.send("share.shareToPlatform", share("WechatFriends", ""));
        Intent request = wechatRequest();
        assertEquals("web title", request.getStringExtra("_wxobject_title"));
        assertEquals("https://app.example/item", request.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The 1200-wide card must arrive as a thumbnail 150 pixels wide.
        assertEquals(150, thumb(request).getWidth());
        // errCode 0 is success, so the answer carries ret true and echoes the shareType.
        answer(request, 0);
        JSONObject answer = page.answer(id);
        assertEquals(true, answer.getBooleanValue("ret"));
        assertEquals("WechatFriends", answer.getJSONObject("data").getString("shareType"));

        // single_share is a second bridge name that also produces a WeChat request. Here it ends
        // in a user cancel, which answers ret false.
        id = page.send("single_share", share("WechatTimeline", ""));
        request = wechatRequest();
        answer(request, SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL);
        answer = page.answer(id);
        assertEquals(false, answer.getBooleanValue("ret"));
        assertEquals("WechatTimeline", answer.getJSONObject("data").getString("shareType"));
    }

    @Test
    public void xShareSendsWebPagesAndMiniProgramsOrSaysWhyNot() throws Exception {
        HyPageDriver page = HyPageDriver.open(PAGE);
        page.send("share.shareToPlatform", share("WechatFriends", ""));
        // No WeChat package is installed yet, so no request is started and a not-installed toast
        // is shown.
        assertNull(wechatRequest());
        assertEquals(app.getString(R.string.atom_share_weixin_errcode_not_installed), ShadowToast.getTextOfLatestToast());

        // 0x21020000 is refused for the timeline and 0x21020001, one above it, is accepted.
        installWeChat(0x21020000);
        page.send("share.shareToPlatform", share("WechatTimeline", ""));
        assertNull(wechatRequest());
        assertEquals(app.getString(R.string.atom_share_weixin_errcode_not_support_timeline), ShadowToast.getTextOfLatestToast());

        installWeChat(0x21020001);
        page.send("share.shareToPlatform", share("WechatTimeline", ""));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechatRequest().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // With dataType wechat_miniProgram, the id becomes the program's user name, link becomes
        // its path and type preview becomes 2, and the share goes to a chat.
        page.send("share.shareToPlatform", share("WechatFriends", "wechat_miniProgram"));
        Intent request = wechatRequest();
        assertEquals("gh_mini", request.getStringExtra("_wxminiprogram_username"));
        assertEquals("https://app.example/item", request.getStringExtra("_wxminiprogram_path"));
        assertEquals(2, request.getIntExtra("_wxminiprogram_type", -1));
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // A mini program sent to the timeline is refused before any request is made.
        page.send("share.shareToPlatform", share("WechatTimeline", "wechat_miniProgram"));
        assertNull(wechatRequest());
        assertEquals(app.getString(R.string.atom_share_weixin_errcode_miniprogram_not_support_timeline),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTitleBarsShareButtonSharesThePagesTitleAndUrl() {
        installWeChat(0x27000D00);
        HyPageDriver page = HyPageDriver.open(PAGE, "browser");
        // The title bar's right button opens a share menu. Item 1 in that menu is expected to send
        // the page's own URL to the timeline.
        page.activity.findViewById(R.id.browser_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent request = wechatRequest();
        assertEquals(PAGE, request.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void theSharedBitmapOutlivesFrescosHoldOnIt() throws Exception {
        Bitmap bitmap = ShareCustomUtils.getShareBitmap(imgUrl, false, false);
        Thread.sleep(500); // Fresco's threads let go of the image
        // The full 1200 width shows the card was not scaled, and isRecycled false shows the bitmap
        // is still usable after the wait.
        assertEquals(1200, bitmap.getWidth());
        assertFalse(bitmap.isRecycled());
    }

    @Test
    public void aShareWithoutAChannelGoesToAFriendChat() {
        installWeChat(0x27000D00);
        // The item carries only a page URL and no share type, yet the share still goes out and
        // lands in a chat session.
        ShareCustomUtils.setData(HyPageDriver.open(PAGE).activity,
                "{\"shareListItems\":[{\"shareWebPageUrl\":\"https://app.example/item\"}]}", WeChatUtil.TYPE_DATA_WEBPAGE);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wechatRequest().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    /**
     * webPageUrl differs from link, so the asserts can tell which field is used; link wins in
     * every case shown.
     */
    private JSONObject share(String shareType, String dataType) {
        JSONObject params = new JSONObject();
        params.put("shareType", shareType);
        params.put("title", "web title");
        params.put("desc", "web desc");
        params.put("link", "https://app.example/item");
        params.put("imgUrl", imgUrl);
        params.put("dataType", dataType);
        params.put("id", "gh_mini");
        params.put("type", "preview");
        params.put("webPageUrl", "https://app.example/old");
        return params;
    }

    /** WeChat, as the SDK checks it: its signature and the OpenSDK version it supports. */
    private void installWeChat(int supportApi) {
        try {
            // The signature is read from the SDK's own private constant, so the fake package
            // matches whatever the SDK compares it against. A missing class or field fails the
            // test as an AssertionError.
            Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE");
            signature.setAccessible(true);
            PackageInfo info = new PackageInfo();
            info.packageName = "com.tencent.mm";
            info.signatures = new Signature[]{new Signature((String) signature.get(null))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = "com.tencent.mm";
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
            shadowOf(app.getPackageManager()).installPackage(info);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The request the SDK sent to WeChat, or null. */
    private Intent wechatRequest() {
        // Idles first so the share has started its activity, then drains the queue of started
        // activities. Intents not aimed at the WeChat package are discarded, so each call sees
        // only requests made since the last call.
        HyPageDriver.idle(0);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private static Bitmap thumb(Intent request) {
        // The thumbnail travels as encoded bytes; decoding them gives its real size.
        byte[] jpeg = request.getByteArrayExtra("_wxobject_thumbdata");
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** WeChat answers the request with errCode, through the SDK's sender, to WXEntryActivity. */
    private void answer(Intent request, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // Copying the request's transaction id ties this reply to that request.
        resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addresses the reply to this app's WXEntryActivity.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // Under Robolectric, send only records a started activity. The test takes that intent,
        // adds a token extra and builds the entry activity from it.
        Intent delivered = shadowOf(app).getNextStartedActivity();
        delivered.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, delivered).setup();
        // Idles so the answer reaches the page before the caller reads it.
        HyPageDriver.idle(0);
    }
}
