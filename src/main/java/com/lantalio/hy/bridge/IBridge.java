package com.lantalio.hy.bridge;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.INativeResponse;

/**
 * The channel between pages' JavaScript and the app.
 */
public interface IBridge {

    /**
     * A message of the page: {handlerName, callbackId, data} (a call) or {responseId, responseData}
     * (the answer to a requestTo).
     */
    void receive(IHyWebView hyView, String messageJson);

    /**
     * Answers the page's call callbackId.
     */
    void response(IHyWebView hyView, String callbackId, boolean isOk, int code, String msg, JSONObject data);

    /**
     * Sends the page an event.
     */
    void sendTo(IHyWebView hyView, String handlerName, JSONObject data);

    /**
     * Sends the page an event, then runs the script callback.
     */
    void sendTo(IHyWebView hyView, String handlerName, JSONObject data, String callback);

    /**
     * Sends the page a request; its answer goes to response (which may be null).
     */
    void requestTo(IHyWebView hyView, String handlerName, INativeResponse response, JSONObject data);

    /**
     * Sends the event to every web view of the project.
     */
    void sendAll(Project project, String handlerName, JSONObject data);
}
