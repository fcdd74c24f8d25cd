package com.lantalio.qav.webview;

import org.json.JSONObject;

/**
 * The QAV JS bridge between native code and the pages of web views.
 */
public interface IBridge {

    /**
     * A message from the page (JSON with handlerName, callbackId, data or responseId,
     * responseData).
     */
    void receive(IWebView hyView, String messageJson);

    void sendTo(IWebView hyView, String handler, JSONObject data);

    /**
     * Answers the page's request whose callback id is handler.
     */
    void response(String handler, boolean isOk, int errNo, String errMsg, JSONObject responseData, IWebView hyView);

    void requestTo(String handler, IWebView hyView, INativeResponse response, JSONObject data);

    void sendTo(IWebView hyView, String handler, JSONObject data, String dispatcher);

    void requestTo(String handler, IWebView hyView, INativeResponse response, JSONObject data, String dispatcher);

    void destory();
}
