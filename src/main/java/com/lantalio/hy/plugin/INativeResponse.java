package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;

/**
 * Waits for the page's answer to a native request (IBridge.requestTo).
 */
public interface INativeResponse {

    /**
     * The request is being sent.
     */
    void start();

    /**
     * The page answered.
     */
    void receive(JSONObject data);
}
