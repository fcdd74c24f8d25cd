/*
 * Request parameter type that adds two fields with preset values to the inherited device info.
 */
package com.lantalio.hy.contacts.net.model.param;

public class NBRnToggleParam extends NBBaseParam {
    public static final String TAG = "NBRnToggleParam";

    private static final long serialVersionUID = 1L;
    // ==================================================
    public int a = 0;      // 类型:0:判断是否启用RN页面

    public String f = "dfas";
}
