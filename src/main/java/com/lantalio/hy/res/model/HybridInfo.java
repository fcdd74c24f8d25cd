package com.lantalio.hy.res.model;

import com.alibaba.fastjson.JSONObject;

/**
 * An offline package of a hybrid id: its version and the url its pages start with.
 */
public class HybridInfo {

    public String hybridId;
    public String version;
    public String url;

    public HybridInfo(String hybridId, String version, String url) {
        this.hybridId = hybridId;
        this.version = version;
        this.url = url;
    }

    public JSONObject toJsonObj() {
        JSONObject json = new JSONObject();
        json.put("hybridId", hybridId);
        json.put("version", version);
        json.put("url", url);
        return json;
    }
}
