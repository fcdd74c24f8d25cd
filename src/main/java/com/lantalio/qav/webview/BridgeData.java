/*
 * One shared instance turns a handler call or a callback answer into the JSON object the page
 * reads. Success and failure answers both go through one private builder, so their shapes match
 * field for field.
 */
package com.lantalio.qav.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON messages that go to the page's QAVWebViewJsBridge._android2js: requests
 * {handlerName, callbackId, data} and answers {responseId, responseData: {ret, errcode, errmsg,
 * data}}.
 */
public class BridgeData {

    /**
     * The class has no instance state, so one shared instance serves every caller.
     */
    private static final BridgeData INSTANCE = new BridgeData();

    public static BridgeData getInstance() {
        return INSTANCE;
    }

    public JSONObject requestJson(String handler, String callbackId, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("handlerName", handler);
            json.put("callbackId", callbackId);
            // A null payload becomes an empty object, so the page always finds a data field.
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            // keys are not null
        }
        return json;
    }

    public JSONObject responseSuccess(String callbackId, JSONObject data) {
        // A success carries error code 0 and an empty message.
        return response(callbackId, true, 0, "", data);
    }

    public JSONObject responseFail(String callbackId, int errNo, String errMsg, JSONObject data) {
        return response(callbackId, false, errNo, errMsg, data);
    }

    private JSONObject response(String callbackId, boolean ok, int errNo, String errMsg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject responseData = new JSONObject();
            responseData.put("ret", ok);
            responseData.put("errcode", errNo);
            // A null message is sent as an empty string rather than left out.
            responseData.put("errmsg", errMsg == null ? "" : errMsg);
            responseData.put("data", data == null ? new JSONObject() : data);
            // The answer echoes the request's callback id, which lets the page match it to the
            // call that is waiting.
            json.put("responseId", callbackId);
            json.put("responseData", responseData);
        } catch (JSONException e) {
            // keys are not null
        }
        return json;
    }
}
