package com.lantalio.qav.webview;

import org.json.JSONObject;

/**
 * A page's request as a plugin gets it.
 */
public class ContextParam {

    /**
     * The page's callback id, to answer with bridge.response.
     */
    public String id;
    public JSONObject data;
    public IWebView hyView;
    public String handlerName;
    public IBridge bridge;
}
