package com.lantalio.qav.webview;

import org.json.JSONObject;

/**
 * Waits for the page's answer to a native request.
 */
public interface INativeResponse {

    /**
     * Called when the request goes to the page.
     */
    void start();

    void receive(JSONObject data);
}
