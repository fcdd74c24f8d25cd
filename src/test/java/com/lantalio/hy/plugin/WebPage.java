package com.lantalio.hy.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.browser.activity.HyWebActivity01;
import com.lantalio.hy.hywebview.HyWebView;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * A page in a running web activity (HyWebActivity01, opened by its hy URI), played from the
 * JavaScript side: calls go in through the web view's WebChromeClient prompt, answers are read
 * from the javascript: calls that the bridge gives the web view.
 */
public class WebPage {

    private static final String MARK = "_android2js('";

    public final Activity activity;
    public final HyWebView hyWebView;
    public final WebView webView;
    private int seq;

    private WebPage(Activity activity, HyWebView hyWebView) {
        this.activity = activity;
        this.hyWebView = hyWebView;
        this.webView = hyWebView.getWebView();
    }

    public static WebPage open(String url) {
        Intent intent = new Intent(QApplication.getContext(), HyWebActivity01.class)
                .putExtra("params", "xiaobeiAphone://hy?url=" + Uri.encode(url));
        Activity activity = Robolectric.buildActivity(HyWebActivity01.class, intent).setup().get();
        // the page loads once its open animation has had its time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HyWebView hyWebView = find(activity.getWindow().getDecorView());
        WebView webView = hyWebView.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, hyWebView.getUrl());
        idle();
        return new WebPage(activity, hyWebView);
    }

    public static HyWebView find(View view) {
        if (view instanceof HyWebView) {
            return (HyWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HyWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page calls handlerName with data; returns the call's callback id.
     */
    public String send(String handlerName, Object data) {
        String id = "cb_" + (++seq);
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("callbackId", id);
        message.put("data", data instanceof String ? JSON.parseObject((String) data) : data);
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, hyWebView.getUrl(),
                Bridge.PROMPT_PROTOCOL, message.toJSONString(), result);
        idle();
        return id;
    }

    /**
     * The page's answer {ret, errcode, errmsg, data} to callback id, waited for up to 10 s; null if
     * none came.
     */
    public JSONObject answer(String id) {
        long end = System.currentTimeMillis() + 10000;
        JSONObject answer;
        while ((answer = answerNow(id)) == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return answer;
    }

    /**
     * The answer to callback id if it is the last message the page got, else null.
     */
    public JSONObject answerNow(String id) {
        idle();
        JSONObject message = lastMessage();
        return message != null && id.equals(message.getString("responseId"))
                ? message.getJSONObject("responseData") : null;
    }

    public JSONObject call(String handlerName, Object data) {
        return answer(send(handlerName, data));
    }

    private JSONObject lastMessage() {
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url == null || !url.contains(MARK)) {
            return null;
        }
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
