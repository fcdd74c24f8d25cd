package com.lantalio.hy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.hywebview.HyWebView;

import org.robolectric.Robolectric;

/**
 * Plays a page's JavaScript side: sends bridge messages through the WebChromeClient that the
 * HyWebView installed and reads the javascript: calls the app gives the web view.
 */
public class HyPageDriver {

    public static final String MARK = "_android2js('";

    public final HyWebView hyWebView;
    public final WebView webView;

    public HyPageDriver(HyWebView hyWebView) {
        this.hyWebView = hyWebView;
        this.webView = hyWebView.getWebView();
    }

    /**
     * A plain activity showing a HyLoadingWebView of the project, with its page loaded.
     */
    public static HyLoadingWebView openPage(String hybridId, String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HyLoadingWebView view = new HyLoadingWebView(activity);
        activity.setContentView(view);
        view.setProject(ProjectManager.getInstance().getProject(hybridId));
        view.loadUrl(url);
        new HyPageDriver(view.getHyWebView()).pageLoaded(url);
        return view;
    }

    /**
     * The web view tells its clients that the page url has loaded.
     */
    public void pageLoaded(String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    /**
     * The first HyWebView in the view tree.
     */
    public static HyWebView find(View view) {
        if (view instanceof HyWebView) {
            return (HyWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                HyWebView found = find(group.getChildAt(i));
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
     * The page calls handlerName.
     */
    public void call(String handlerName, String callbackId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("callbackId", callbackId);
        message.put("data", data);
        prompt(message);
    }

    /**
     * The page answers the app's request responseId.
     */
    public void answer(String responseId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("responseId", responseId);
        message.put("responseData", data);
        prompt(message);
    }

    private void prompt(JSONObject message) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        boolean taken = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, hyWebView.getUrl(),
                Bridge.PROMPT_PROTOCOL, message.toJSONString(), result);
        if (!taken) {
            throw new AssertionError("the web view did not take the bridge prompt");
        }
        idle();
    }

    public String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The message of the last javascript: call given to the web view, or null.
     */
    public JSONObject lastMessage() {
        String url = lastUrl();
        if (url == null || !url.startsWith("javascript:") || !url.contains(MARK)) {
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
            if (n == 'x') {
                raw.append((char) Integer.parseInt(escaped.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (n == 'u') {
                raw.append((char) Integer.parseInt(escaped.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                raw.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'f' ? '\f' : n);
            }
        }
        return JSON.parseObject(raw.toString());
    }
}
