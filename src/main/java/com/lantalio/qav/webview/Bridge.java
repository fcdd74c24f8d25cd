/*
 * Carries messages between native code and a page's JavaScript. Outgoing calls (sendTo, requestTo,
 * response) build a JSON payload through bridgeData, escape it into a call to
 * QAVWebViewJsBridge._android2js, and post it to the handler to be loaded as a javascript: URL.
 * requestTo also stores its INativeResponse in waitingResponses under a generated id. receive
 * parses what the page sends back: a message with a responseId completes and removes the matching
 * waiter, and any other message is wrapped in a ContextParam and handed to pluginManager. destory
 * drops every waiter still pending.
 */
package com.lantalio.qav.webview;

import android.os.Handler;
import android.text.TextUtils;

import com.lantalio.qav.module.logger.Timber;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * bridge对象
 */
public class Bridge implements IBridge {
    private PluginManager pluginManager;
    private final static String ID_PREFIX = "native";
    private Handler handler;
    private BridgeData bridgeData;
    /**
     * Pending requestTo callers keyed by their generated id; a synchronized map, so the put in the
     * posted runnable and the remove in receive need no extra locking.
     */
    private Map<String, INativeResponse> waitingResponses;

    public Bridge(PluginManager pluginManager) {
        // Handler() binds to the Looper of the constructing thread, so every script load posted
        // below runs on that thread; constructing on a thread without a Looper throws.
        handler = new Handler();
        bridgeData = BridgeData.getInstance();
        waitingResponses = Collections.synchronizedMap(new HashMap<String, INativeResponse>());
        this.pluginManager = pluginManager;
    }

    /**
     * A non-empty responseId marks a reply to an earlier requestTo, otherwise the message is a
     * call routed to a plugin. Malformed JSON is caught and only printed, so nothing is
     * dispatched.
     */
    @Override
    public void receive(IWebView hyView, String messageJson) {
        ContextParam param = new ContextParam();
        try{
            JSONObject message = new JSONObject(messageJson);
            // optString yields "" for a missing key, which is why emptiness rather than null picks
            // the branch.
            String responseId = message.optString("responseId"),handler = message.optString("handlerName");
            JSONObject data = message.optJSONObject("responseData");
            //如果存在responseId的话，就执行NativeSendResponse
            if(!TextUtils.isEmpty(responseId)){
                // remove rather than get, so each waiter fires at most once; a repeated or unknown
                // responseId yields null and is dropped, and data is null when responseData is
                // absent or not an object.
                INativeResponse response = waitingResponses.remove(responseId);
                Timber.i("responseId:"+responseId+".....plugin="+response);
                Timber.i("移除 INativeResponse = " + response );
                if(response != null) {
                    response.receive(data);
                }
            }else{
                String callbackId = message.optString("callbackId");
                // Becomes "" when the page sent no callbackId.
                param.id = callbackId;
                param.data = message.optJSONObject("data");
                param.hyView = hyView;
                param.handlerName = handler;
                param.bridge = this;


                pluginManager.receiveMessge(param);
                Timber.i("CALLBACK_ID data:"+param.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendTo(IWebView hyView, String handler, JSONObject data) {
        // A fresh id is generated but no waiter is stored, so any reply carrying it finds nothing
        // in waitingResponses and is ignored.
        String content = formatSendMsg(handler,getCallbackId(),data);
        evaluateJavascript(content,null,hyView,null);
    }

    /**
     * isOk picks the success or failure payload; errNo and errMsg are only used on failure, and no
     * waiter is stored.
     */
    @Override
    public void response(String handler, boolean isOk, int errNo, String errMsg, JSONObject responseData, IWebView hyView) {
        String content;
        if(isOk){
            content = bridgeData.responseSuccess(handler,responseData).toString();
        }else{
            content = bridgeData.responseFail(handler,errNo,errMsg,responseData).toString();
        }
        content = getInvokeJsString(content);
        evaluateJavascript(content,null,hyView,null);
    }

    @Override
    public void requestTo(String handler, IWebView hyView, INativeResponse response, JSONObject data) {
        // The same id goes into the payload and into waitingResponses, which is how receive
        // matches the page's responseId back to this response.
        String responseId = getCallbackId();
        String content = formatSendMsg(handler,responseId,data);
        evaluateJavascript(content,responseId,hyView,response);
    }

    @Override
    public void sendTo(IWebView hyView, String handler, JSONObject data, String dispatcher) {
        String content = formatSendMsg(handler,getCallbackId(),data);
        // The dispatcher text lands after the invoke statement's semicolon, so it runs as further
        // code inside the same wrapping function.
        if(!TextUtils.isEmpty(dispatcher)){
            content += dispatcher;
        }
        evaluateJavascript(content,null,hyView,null);
    }

    @Override
    public void requestTo(String handler, IWebView hyView, INativeResponse response, JSONObject data, String dispatcher) {
        String responseId = getCallbackId();
        String content = formatSendMsg(handler,responseId,data);
        if(!TextUtils.isEmpty(dispatcher)){
            content += dispatcher;
        }
        evaluateJavascript(content,responseId,hyView,response);
    }

    private String getCallbackId(){
        // The "native" prefix followed by a 36-character random UUID.
        return ID_PREFIX+ UUID.randomUUID().toString();
    }

    private String formatSendMsg(String handler,String callbackId,JSONObject data){
        // A null payload becomes "", so the page receives _android2js('').
        JSONObject json = bridgeData.requestJson(handler,callbackId,data);
        return getInvokeJsString(json2String(json));
    }

    /**
     * Registration happens inside the posted runnable before loadUrl, so the waiter is stored
     * before the script that may trigger its reply runs; with a null hyView the waiter is still
     * stored but nothing is sent.
     */
    private void evaluateJavascript(final String javascriptCode, final String callbackId, final IWebView hyView, final INativeResponse response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(response != null) {
                    response.start();
                    Timber.i("callbackId:" + callbackId + "..res=" + String.valueOf(response));
                    waitingResponses.put(callbackId, response);
                }
                if (hyView != null) {
                    Timber.i("添加 INativeResponse = " + String.valueOf(response) + "; callbackId" + callbackId);
                    try {
                        // The void function wrapper leaves the URL's result undefined, so loading
                        // it does not replace the page with a returned value; loadUrl failures are
                        // only printed.
                        hyView.loadUrl("javascript:void function(){"+javascriptCode+"}()");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        handler.post(runnable);
    }

    private String json2String(JSONObject json){
        return json != null ? json.toString() : "";
    }

    /**
     * For script {"a":1} this yields
     * window.QAVWebViewJsBridge&&QAVWebViewJsBridge._android2js&&QAVWebViewJsBridge._android2js('{"a":1}');
     * and the guards make it a no-op rather than an error before the bridge script has loaded.
     */
    private String getInvokeJsString(String script){
        StringBuilder sb = new StringBuilder();
        //必须两个property都有值时，注入才会生效
        sb.append("window.QAVWebViewJsBridge&&QAVWebViewJsBridge._android2js&&QAVWebViewJsBridge._android2js");
        sb.append(String.format("('%s')",doubleEscapeString(script)));
        sb.append(";");
        return sb.toString();
    }


    /**
     * Escapes for a single-quoted JS literal: it's becomes it\'s, and a JSON escape \n (backslash,
     * n) becomes \\n, so the literal gives back the original backslash for the page to parse; null
     * and "" are returned unchanged.
     */
    private String doubleEscapeString(String raw) {
        if (TextUtils.isEmpty(raw)) return raw;
        int len = raw.length();
        StringBuilder encoded = new StringBuilder(len * 2);
        char c;
        for (int i=0; i < len; i++) {
            c = raw.charAt(i);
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
                default:
                    encoded.append(c);
            }
        }
        return encoded.toString();
    }

    /**
     * Pending waiters are dropped without being notified, and later replies to them are ignored.
     */
    @Override
    public void destory(){
        waitingResponses.clear();
    }

}
