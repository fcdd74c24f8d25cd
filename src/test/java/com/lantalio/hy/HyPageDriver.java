package com.lantalio.hy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.hywebview.HyWebView;
import com.melvetro.activity.SimpleMainActivityV2;
import com.melvetro.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A page shown by the app's web activities, played from its JavaScript side: bridge messages go in
 * through the WebChromeClient that the HyWebView installed, and the javascript: calls that the app
 * gives the web view come out as messages; answers given later or from other threads are waited
 * for.
 */
public class HyPageDriver {

    private static final String MARK = "_android2js('";

    /** The pages being played: whichever of them runs the main looper sees what each one gets. */
    private static final Set<HyPageDriver> PAGES = Collections.newSetFromMap(new WeakHashMap<HyPageDriver, Boolean>());

    /** The activity that open started; null for a page of another activity. */
    public final ActivityController<SimpleMainActivityV2> controller;
    public final Activity activity;
    public final HyWebView hyWebView;
    public final WebView webView;
    private final List<JSONObject> got = new ArrayList<>();
    private final List<JSONObject> pending = new ArrayList<>();
    private String lastSeen;
    private int seq;

    private HyPageDriver(ActivityController<SimpleMainActivityV2> controller, HyWebView hyWebView) {
        this.controller = controller;
        this.activity = controller == null ? null : controller.get();
        this.hyWebView = hyWebView;
        this.webView = hyWebView.getWebView();
        this.lastSeen = shadowOf(webView).getLastLoadedUrl();
        PAGES.add(this);
    }

    /**
     * The page hyWebView; what it got before is not among its messages.
     */
    public static HyPageDriver of(HyWebView hyWebView) {
        return new HyPageDriver(null, hyWebView);
    }

    /**
     * The app's main web activity showing url as a page of navibar type type, loaded.
     */
    public static HyPageDriver open(String url, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleMainActivityV2.class)
                .putExtra("params", "xiaobeiAphone://hy?url=" + Uri.encode(url) + "&type=" + type);
        ActivityController<SimpleMainActivityV2> controller = Robolectric.buildActivity(SimpleMainActivityV2.class, intent).setup();
        idle(1000);
        HyPageDriver page = new HyPageDriver(controller, top(controller.get()).hyWebView);
        page.loaded();
        return page;
    }

    public static HyPageDriver open(String url) {
        return open(url, "navibar-none");
    }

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

    /**
     * Runs the main looper's tasks due within millis.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The page on top of a web activity.
     */
    public static HyPageDriver top(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.atom_browser_layout);
        return of(((HyView) container.getChildAt(container.getChildCount() - 1)).getHyLoadingView().getHyWebView());
    }

    public static int pageCount(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.atom_browser_layout)).getChildCount();
    }

    /**
     * The web view tells its clients that the page has loaded.
     */
    public void loaded() {
        String url = hyWebView.getUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        messages();
    }

    /**
     * The page calls handlerName; returns the messages the page then got.
     */
    public List<JSONObject> call(String handlerName, String callbackId, JSONObject data) {
        prompt(handlerName, callbackId, data);
        return messages();
    }

    /**
     * The page calls handlerName in the same script turn as its other calls: the main looper does
     * not run yet.
     */
    public void prompt(String handlerName, String callbackId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("callbackId", callbackId);
        message.put("data", data);
        prompt(message);
    }

    /**
     * The page calls handlerName with data (a JSONObject or its text); returns the callback id.
     */
    public String send(String handlerName, Object data) {
        String id = "cb_" + (++seq);
        call(handlerName, id, data instanceof String ? JSON.parseObject((String) data) : (JSONObject) data);
        return id;
    }

    /**
     * The page calls handlerName with data and waits for the answer.
     */
    public JSONObject call(String handlerName, Object data) {
        return answer(send(handlerName, data));
    }

    /**
     * The page answers the app's request responseId.
     */
    public List<JSONObject> answerRequest(String responseId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("responseId", responseId);
        message.put("responseData", data);
        prompt(message);
        return messages();
    }

    private void prompt(JSONObject message) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        if (!shadowOf(webView).getWebChromeClient().onJsPrompt(webView, hyWebView.getUrl(),
                Bridge.PROMPT_PROTOCOL, JSON.toJSONString(message, SerializerFeature.WriteMapNullValue), result)) {
            throw new AssertionError("the web view did not take the bridge prompt");
        }
    }

    /**
     * Runs the main looper and returns the bridge messages the page got since it last asked, in order:
     * {handlerName, callbackId, data} for events, {responseId, responseData} for answers.
     */
    public List<JSONObject> messages() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            for (HyPageDriver page : new ArrayList<>(PAGES)) {
                page.look();
            }
        } while (!looper.isIdle() && runOneTask(looper));
        List<JSONObject> messages = new ArrayList<>(pending);
        pending.clear();
        got.addAll(messages);
        return messages;
    }

    private void look() {
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url != lastSeen && url != null && url.startsWith("javascript:") && url.contains(MARK)) {
            pending.add(parse(url));
        }
        lastSeen = url;
    }

    private static boolean runOneTask(ShadowLooper looper) {
        looper.runOneTask();
        return true;
    }

    /**
     * The answer {ret, errcode, errmsg, data} to callback id, waited for up to 10 s; null if none.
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
     * The answer to callback id that the page has got so far, or null.
     */
    public JSONObject answerNow(String id) {
        messages();
        for (JSONObject message : got) {
            if (id.equals(message.getString("responseId"))) {
                return message.getJSONObject("responseData");
            }
        }
        return null;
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
