/*
 * Request parameters for reporting a call event, adding call identifiers, an event code and error
 * or event text to the inherited device info.
 */
package com.lantalio.hy.contacts.net.model.param;

public class NBCcActionParam extends NBBaseParam {

    private static final long serialVersionUID = 1L;
    public static final String TAG = "NBCcActionParam";
    // ==========================Set Field==========================
    public String callTaskNo;   // 任务号

    public String callId;       // 通话id

    public int callEvent;   // call event code

    public String callSystemType;   // callSystemType

    public String errDesc;     // 错误描述

    public String eventDesc;    // 事件描述

    public String ivrCallId;

    public String ivrTaskNo;

    /**
     * Starts at -1, matching neither constant below, so an unset call type stays distinguishable
     * from outgoing (0) and incoming (1).
     */
    public int callType = -1;

    public static final int CALL_TPYE_OUTGOING = 0;

    public static final int CALL_TPYE_INCOMING = 1;

}
