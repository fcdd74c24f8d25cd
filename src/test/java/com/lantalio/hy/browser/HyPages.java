package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.hywebview.HyWebView;

import com.melvetro.activity.SimpleMainActivityV2;
import com.melvetro.activity.StartActivity;
import com.melvetro.cooperation.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of a page: its calls go in through the web view's prompt channel, what the app sends it
 * comes out as javascript: loads.
 */
public class HyPages {

    /**
     * The app as the launcher (or a link) starts it: StartActivity, its hand-over after 1 s, and
     * SimpleMainActivityV2 with its first page loading.
     */
    public static SimpleMainActivityV2 launch(Intent launcher) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        idle(1000);
        Intent next = shadowOf(start).getNextStartedActivity();
        SimpleMainActivityV2 main = Robolectric.buildActivity(SimpleMainActivityV2.class, next).setup().get();
        idle(1000);
        return main;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The page on top of a web activity.
     */
    public static HyView top(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.atom_browser_layout);
        return (HyView) container.getChildAt(container.getChildCount() - 1);
    }

    public static int pageCount(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.atom_browser_layout)).getChildCount();
    }

    public static HyWebView webView(HyView page) {
        return page.getHyLoadingView().getHyWebView();
    }

    /**
     * The page calls handlerName through the bridge.
     */
    public static void call(HyWebView page, String handlerName, String callbackId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("callbackId", callbackId);
        message.put("data", data);
        WebView webView = page.getWebView();
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, page.getUrl(), Bridge.PROMPT_PROTOCOL,
                message.toJSONString(), result);
    }

    /**
     * The page has loaded.
     */
    public static void loaded(HyWebView page) {
        shadowOf(page.getWebView()).getWebViewClient().onPageFinished(page.getWebView(), page.getUrl());
    }

    /**
     * Runs the main looper's due tasks and returns the bridge messages each page got, in order:
     * {page, handlerName, callbackId, data} for events, {page, responseId, responseData} for answers.
     */
    public static List<JSONObject> received(HyWebView... pages) {
        List<JSONObject> messages = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String[] last = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            last[i] = shadowOf(pages[i].getWebView()).getLastLoadedUrl();
        }
        while (!looper.isIdle()) {
            looper.runOneTask();
            for (int i = 0; i < pages.length; i++) {
                String url = shadowOf(pages[i].getWebView()).getLastLoadedUrl();
                if (url != last[i] && url != null && url.contains("_android2js('")) {
                    String json = url.substring(url.indexOf("_android2js('") + 13, url.lastIndexOf("');"));
                    JSONObject message = JSON.parseObject(json.replace("\\x25", "%").replace("\\'", "'")
                            .replace("\\\\", "\\"));
                    message.put("page", i);
                    messages.add(message);
                }
                last[i] = url;
            }
        }
        return messages;
    }

    /**
     * The names of the events among the messages, in order.
     */
    public static List<String> events(List<JSONObject> messages) {
        List<String> names = new ArrayList<>();
        for (JSONObject message : messages) {
            if (message.containsKey("handlerName")) {
                names.add(message.getString("handlerName"));
            }
        }
        return names;
    }
}
