/*
 * Lists the backend endpoints, each tying a relative path to the result class its response maps to
 * and the conductor class that runs it. Every constant uses the two-argument constructor, so each
 * task type is PatchNetHttpConductor. Paths start with a slash and are relative;
 * NetworkManager.generateUrl puts the environment's scheme and host in front of them.
 */
package com.lantalio.hy.contacts.net;

import com.lantalio.hy.contacts.net.model.result.NBBaseResult;
import com.lantalio.hy.contacts.net.model.result.NBCcActionResult;
import com.lantalio.hy.contacts.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.hy.contacts.net.model.result.NBCcGetCidResult;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.patch.task.PatchNetHttpConductor;

public enum NBServiceMap {
    NB_CC_ACTION("/callcenter/api/ccAction", NBCcActionResult.class),
    NB_CC_GET_CID("/callcenter/api/callin", NBCcGetCidResult.class),
    NB_CC_GET_AGENT_INFO("/callcenter/api/ccCheckin", NBCcGetAgentInfoResult.class),

    NB_BEHAVIOR("/iagent/behavior",NBBaseResult.class),
    NB_CALL_HANG_UP("/iagent/api/callHandUp",NBBaseResult.class),
    NB_CALL_RECORD_UPLOAD("/iagent/api/recordUpload",NBBaseResult.class),

    NB_NATIVE_LOG("/callcenter/nativeLog", NBBaseResult.class),

    COOPERATION_NATIVE_LOG("/gather/behavior", NBBaseResult.class);

    private final String mUrl;
    private final Class<? extends NBBaseResult> mResultClazz;
    /**
     * Defaults to PatchNetHttpConductor through the shorter constructor unless a constant passes
     * another class.
     */
    private final Class<? extends AbsConductor> mTaskType;

    NBServiceMap(String url, Class<? extends NBBaseResult> resultClazz) {
        this(url, resultClazz, PatchNetHttpConductor.class);
    }

    NBServiceMap(String url, Class<? extends NBBaseResult> resultClazz, Class<? extends AbsConductor> taskType) {
        this.mUrl = url;
        this.mResultClazz = resultClazz;
        this.mTaskType = taskType;
    }

    public Class<? extends NBBaseResult> getResultClazz() {
        return mResultClazz;
    }

    public Class<? extends AbsConductor> getTaskType() {
        return mTaskType;
    }


    public String getUrl() {
        return mUrl;
    }
}
