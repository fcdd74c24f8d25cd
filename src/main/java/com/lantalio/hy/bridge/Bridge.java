/*
 * Parses each incoming message and routes it one of three ways. A responseId completes a request
 * the app made with requestTo. Otherwise the handlerName goes first to the PluginManager, then to
 * the web view's PluginHandler. Every outgoing message (response, event or request) is serialized
 * to JSON, escaped into a single-quoted literal and run as a javascript: URL posted to the main
 * looper, so callers on any thread can send. Pending requests wait in a concurrent map, keyed by a
 * native-prefixed UUID, until the page answers.
 */
package com.lantalio.hy.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.PluginHandler;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.INativeResponse;
import com.lantalio.hy.plugin.PluginManager;
import com.lantalio.hy.util.LogUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge of a project. A page calls the app with prompt(PROMPT_PROTOCOL, json), which the web
 * view's WebChromeClient hands to {@link #receive}; the app answers and sends events by a
 * javascript: call of window.HyWebViewJsBridge._android2js(json) on the main thread.
 */
public class Bridge implements IBridge {

    private static final String TAG = "HyBridge";
    /** the prompt message that marks a bridge message; the prompt's value is the JSON */
    public static final String PROMPT_PROTOCOL = "__hybridbridge__";
    /**
     * Ids the app makes for its own requests start with this prefix, while the page's callback ids
     * start with cb_, so the two kinds never clash.
     */
    private static final String ID_PREFIX = "native";

    /** the page side of the bridge, injected into every page */
    public static final String INJECT_JS = "(function(){"
            + "if(window.HyWebViewJsBridge){return;}"
            + "var P='" + PROMPT_PROTOCOL + "',callbacks={},listeners={},seq=0;"
            + "function post(m){prompt(P,JSON.stringify(m));}"
            + "function invoke(name,data,cb){var id='';"
            + "if(typeof cb==='function'){id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "post({handlerName:name,callbackId:id,data:data||{}});}"
            + "function on(name,fn){(listeners[name]=listeners[name]||[]).push(fn);}"
            + "function _android2js(s){var m=JSON.parse(s);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}return;}"
            + "var l=listeners[m.handlerName]||[],a;"
            + "for(var i=0;i<l.length;i++){var r=l[i](m.data);if(r!==undefined){a=r;}}"
            + "if(m.callbackId){post({responseId:m.callbackId,responseData:a||{}});}}"
            + "window.HyWebViewJsBridge={invoke:invoke,on:on,_android2js:_android2js};"
            + "var e=document.createEvent('Event');e.initEvent('HyWebViewJsBridgeReady',true,true);document.dispatchEvent(e);"
            + "})();";

    private final PluginManager pluginManager;
    /**
     * loadUrl must run on the UI thread, and posts from one thread run in the order they were
     * posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A requestTo callback stays here until the page answers with its id; receive is the only
     * place that removes it.
     */
    private final Map<String, INativeResponse> requests = new ConcurrentHashMap<>();

    public Bridge(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @Override
    public void receive(IHyWebView hyView, String messageJson) {
        JSONObject message;
        try {
            // A message that fails to parse is logged and dropped, and a null result is dropped
            // below.
            message = JSON.parseObject(messageJson);
        } catch (Exception e) {
            LogUtil.e(TAG, "bad bridge message: " + messageJson, e);
            return;
        }
        if (message == null) {
            return;
        }
        // A responseId means the page is answering a requestTo call. The entry is removed on the
        // first answer, so a second answer with the same id finds nothing.
        String responseId = message.getString("responseId");
        if (!TextUtils.isEmpty(responseId)) {
            INativeResponse response = requests.remove(responseId);
            if (response != null) {
                response.receive(message.getJSONObject("responseData"));
            }
            return;
        }
        ContextParam param = new ContextParam();
        // The page sends an empty callbackId when invoke got no callback function, and response()
        // then sends nothing back.
        param.id = message.getString("callbackId");
        param.handlerName = message.getString("handlerName");
        param.data = message.getJSONObject("data");
        // Plugins always get a non-null data object.
        if (param.data == null) {
            param.data = new JSONObject();
        }
        param.hyView = hyView;
        param.bridge = this;
        if (TextUtils.isEmpty(param.handlerName)) {
            return;
        }
        try {
            // True means a plugin took the message, and false passes it on to the page container.
            // A plugin exception is logged and ends handling without reaching the container.
            if (pluginManager.receiveMessage(param)) {
                return;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "plugin failed: " + param.handlerName, e);
            return;
        }
        PluginHandler pluginHandler = hyView.getPluginHandler();
        if (pluginHandler == null) {
            LogUtil.e(TAG, "no plugin for " + param.handlerName);
            return;
        }
        // the navigation.* actions answer the call themselves, so they get its id with the data
        Object data = param.data;
        // For example, navigation.refresh with id cb_3_x and data {a:1} reaches the container as
        // {id:"cb_3_x", data:{a:1}}, while other names get the bare data.
        if (param.handlerName.startsWith("navigation.")) {
            JSONObject withId = new JSONObject();
            withId.put("id", param.id);
            withId.put("data", param.data);
            data = withId;
        }
        try {
            pluginHandler.receive(param.handlerName, data);
        } catch (Exception e) {
            // the page container refuses an action by throwing (HyView's navigation.refresh)
            LogUtil.e(TAG, "page action failed: " + param.handlerName, e);
        }
    }

    @Override
    public void response(IHyWebView hyView, String callbackId, boolean isOk, int code, String msg, JSONObject data) {
        // A call the page made without a callback has nothing to answer.
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        // The page's callback function receives this object, with ret, errcode, errmsg and data.
        JSONObject responseData = new JSONObject();
        responseData.put("ret", isOk);
        responseData.put("errcode", code);
        responseData.put("errmsg", msg);
        responseData.put("data", data);
        JSONObject message = new JSONObject();
        message.put("responseId", callbackId);
        message.put("responseData", responseData);
        send(hyView, message, null);
    }

    @Override
    public void sendTo(IHyWebView hyView, String handlerName, JSONObject data) {
        sendTo(hyView, handlerName, data, null);
    }

    @Override
    public void sendTo(IHyWebView hyView, String handlerName, JSONObject data, String callback) {
        // Events from the app carry an empty callbackId, which the injected script treats as
        // false, so its listeners run but it posts no answer.
        send(hyView, event(handlerName, "", data), callback);
    }

    @Override
    public void requestTo(IHyWebView hyView, String handlerName, INativeResponse response, JSONObject data) {
        // The id is made even when there is no response object, so the page still answers, and
        // that answer finds no entry and is ignored.
        String id = ID_PREFIX + UUID.randomUUID().toString();
        if (response != null) {
            response.start();
            requests.put(id, response);
        }
        send(hyView, event(handlerName, id, data), null);
    }

    @Override
    public void sendAll(Project project, String handlerName, JSONObject data) {
        if (project == null) {
            return;
        }
        // The loop runs over a snapshot, so web views added or removed meanwhile do not affect it.
        for (IHyWebView hyView : project.getHyWebViews()) {
            sendTo(hyView, handlerName, data);
        }
    }

    private static JSONObject event(String handlerName, String callbackId, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handlerName);
        message.put("callbackId", callbackId);
        message.put("data", data);
        return message;
    }

    private void send(final IHyWebView hyView, JSONObject message, String callback) {
        if (hyView == null) {
            return;
        }
        // The guard makes the script do nothing on a page where the injected bridge is missing or
        // has not run yet.
        String script = "window.HyWebViewJsBridge&&HyWebViewJsBridge._android2js&&HyWebViewJsBridge._android2js('"
                + escape(message.toJSONString()) + "');";
        if (!TextUtils.isEmpty(callback)) {
            // callback is raw script that runs right after delivery, inside the same function.
            script += callback;
        }
        // Wrapping the script in void function(){...}() makes the URL evaluate to undefined, so
        // the web view does not replace the page with a returned value.
        final String url = "javascript:void function(){" + script + "}()";
        handler.post(new Runnable() {
            @Override
            public void run() {
                hyView.loadUrl(url);
            }
        });
    }

    /**
     * Escapes a string for a single-quoted JavaScript literal.
     */
    private static String escape(String raw) {
        // Example: {"a":"it's 50%"} becomes {"a":"it\'s 50\x25"}; double quotes stay as they are
        // inside the single-quoted literal.
        StringBuilder encoded = new StringBuilder(raw.length() + 16);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            switch (c) {
                case '\n':
                    encoded.append("\\n");
                    break;
                case '\r':
                    encoded.append("\\r");
                    break;
                case '\f':
                    encoded.append("\\f");
                    break;
                case '\\':
                    encoded.append("\\\\");
                    break;
                case '\'':
                    encoded.append("\\'");
                    break;
                case '%':
                    // a javascript: url is url-decoded before it runs
                    encoded.append("\\x25");
                    break;
                // U+2028 and U+2029 end a line inside older JavaScript string literals, so they
                // are escaped like \n.
                case '\u2028':
                    encoded.append("\\u2028");
                    break;
                case '\u2029':
                    encoded.append("\\u2029");
                    break;
                default:
                    encoded.append(c);
            }
        }
        return encoded.toString();
    }
}
