package com.lantalio.hy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.hywebview.HyWebView;
import com.melvetro.activity.SimpleMainActivityV2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A page shown by the app's web activity, played from its JavaScript side: bridge messages go in
 * through the WebChromeClient that the HyWebView installed, and the javascript: calls that the app
 * gives the web view come out as messages.
 */
public class HyPageDriver {

    private static final String MARK = "_android2js('";

    public final ActivityController<SimpleMainActivityV2> controller;
    public final HyLoadingWebView loadingWebView;
    public final HyWebView hyWebView;
    public final WebView webView;
    private String lastSeen;

    private HyPageDriver(ActivityController<SimpleMainActivityV2> controller) {
        this.controller = controller;
        this.loadingWebView = find(controller.get().findViewById(R.id.atom_browser_layout), HyLoadingWebView.class);
        this.hyWebView = loadingWebView.getHyWebView();
        this.webView = hyWebView.getWebView();
    }

    /**
     * The app's main web activity showing url as a page of navibar type type, loaded.
     */
    public static HyPageDriver open(String url, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleMainActivityV2.class)
                .putExtra("params", "xiaobeiAphone://hy?url=" + Uri.encode(url) + "&type=" + type);
        ActivityController<SimpleMainActivityV2> controller = Robolectric.buildActivity(SimpleMainActivityV2.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HyPageDriver page = new HyPageDriver(controller);
        page.pageLoaded(url);
        return page;
    }

    public static HyPageDriver open(String url) {
        return open(url, "navibar-none");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The web view tells its clients that url has loaded.
     */
    public void pageLoaded(String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        messages();
    }

    /**
     * The page calls handlerName; returns the messages the page then got.
     */
    public List<JSONObject> call(String handlerName, String callbackId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("callbackId", callbackId);
        message.put("data", data);
        return prompt(message);
    }

    /**
     * The page answers the app's request responseId.
     */
    public List<JSONObject> answer(String responseId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("responseId", responseId);
        message.put("responseData", data);
        return prompt(message);
    }

    private List<JSONObject> prompt(JSONObject message) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        if (!shadowOf(webView).getWebChromeClient().onJsPrompt(webView, hyWebView.getUrl(),
                Bridge.PROMPT_PROTOCOL, message.toJSONString(), result)) {
            throw new AssertionError("the web view did not take the bridge prompt");
        }
        return messages();
    }

    /**
     * Runs the main looper and returns the bridge messages the page got meanwhile, in order.
     */
    public List<JSONObject> messages() {
        List<JSONObject> messages = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(lastSeen) && url.startsWith("javascript:") && url.contains(MARK)) {
                messages.add(parse(url));
            }
            lastSeen = url;
        } while (!looper.isIdle() && runOneTask(looper));
        return messages;
    }

    private static boolean runOneTask(ShadowLooper looper) {
        looper.runOneTask();
        return true;
    }

    /**
     * The answer to callbackId among the messages.
     */
    public static JSONObject answerTo(List<JSONObject> messages, String callbackId) {
        for (JSONObject message : messages) {
            if (callbackId.equals(message.getString("responseId"))) {
                return message.getJSONObject("responseData");
            }
        }
        throw new AssertionError("no answer to " + callbackId + " in " + messages);
    }

    private static JSONObject parse(String url) {
        String escaped = url.substring(url.indexOf(MARK) + MARK.length(), url.lastIndexOf("');"));
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c != '\\') {
                raw.append(c);
                continue;
            }
            char n = escaped.charAt(++i);
            if (n == 'x' || n == 'u') {
                int len = n == 'x' ? 2 : 4;
                raw.append((char) Integer.parseInt(escaped.substring(i + 1, i + 1 + len), 16));
                i += len;
            } else {
                raw.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'f' ? '\f' : n);
            }
        }
        return JSON.parseObject(raw.toString());
    }
}
