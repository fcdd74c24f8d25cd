/*
 * Sends a plugin's answer for one page call back through the call's bridge, using its id and web
 * view.
 */
package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;

/**
 * The answer to one page call; may be given later and from any thread.
 */
public class JSResponse {

    /**
     * Sent as the code of every success answer, with an empty message.
     */
    public static final int CODE_SUCCESS = -10000;

    private final ContextParam contextParam;

    public JSResponse(ContextParam contextParam) {
        this.contextParam = contextParam;
    }

    public ContextParam getContextParam() {
        return contextParam;
    }

    public void success(JSONObject data) {
        contextParam.bridge.response(contextParam.hyView, contextParam.id, true, CODE_SUCCESS, "", data);
    }

    public void error(int code, String msg, JSONObject data) {
        contextParam.bridge.response(contextParam.hyView, contextParam.id, false, code, msg, data);
    }
}
