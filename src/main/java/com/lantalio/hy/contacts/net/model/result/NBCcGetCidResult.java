/*
 * Reply whose data holds a task number, a URL and a CID record with customer details; both nested
 * types are Serializable so they are written along with the reply.
 */
package com.lantalio.hy.contacts.net.model.result;

import java.io.Serializable;

public class NBCcGetCidResult extends NBBaseResult {


    public static final String TAG = "NBCcGetCidResult";

    private static final long serialVersionUID = 1L;

    public NBCcActionData data;

    public static class NBCcActionData implements NBBaseData {

        private static final long serialVersionUID = 1L;

        public String callTaskNo;

        public CidInfo CID;

        public String url;
    }

    public static class CidInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String taskNo;
        public String customerName;
        /**
         * Primitive int, so a missing age reads as 0.
         */
        public int age;
        public String gender;
        public String productName;
        public String recentRemark;
        public String logoUrl;
    }
}
