/*
 * Request parameters naming a call by task number, call id and incoming phone number, sent along
 * with the inherited device info.
 */
package com.lantalio.hy.contacts.net.model.param;

public class NBCcGetCidParam extends NBBaseParam {

    private static final long serialVersionUID = 1L;
    public static final String TAG = "NBCcGetCidParam";
    // ==========================Set Field==========================
    public String callTaskNo;   // 任务号

    public String callId;       // 通话id

    public String callInPhone;

    public String callSystemType;   // callSystemType

}
