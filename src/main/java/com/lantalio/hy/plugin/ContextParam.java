package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.bridge.IBridge;
import com.lantalio.hy.context.IHyWebView;

/**
 * One call of a page: its callback id, data and web view.
 */
public class ContextParam {
    /** the page's callback id */
    public String id;
    public JSONObject data;
    public IHyWebView hyView;
    public String handlerName;
    public IBridge bridge;
}
