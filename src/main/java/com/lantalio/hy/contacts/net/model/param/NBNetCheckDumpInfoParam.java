/*
 * Request parameters carrying an error log text together with task number, user number and
 * timestamp.
 */
package com.lantalio.hy.contacts.net.model.param;

public class NBNetCheckDumpInfoParam extends NBBaseParam {

    private static final long serialVersionUID = 1L;

    // ==========================Set Field==========================
    public String callTaskNo;   // 任务号

    public String userNo;

    public String logTimestamp;

    public String dumpInfo; // 上传的错误日志
}
