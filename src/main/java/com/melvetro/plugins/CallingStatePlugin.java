/*
 * One method serves both actions, chosen by the plugin name passed in. A get returns the stored
 * state, defaulting to the SDK-not-ready value, together with the stored current call. A set
 * checks the state against the four known values, stores it, then stores or clears the call info.
 * Any name other than the get name is treated as a set.
 */
package com.melvetro.plugins;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.contacts.HyUtils;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * 通话状态插件: the call state (HyUtils.CALL_STATE_*) and the current call, kept in local storage.
 */
public class CallingStatePlugin implements HyPlugin {

    public static final String GET_CALL_STATE = "insur.getCallState";
    public static final String SET_CALL_STATE = "insur.setCallState";

    @Override
    public void onCreate() {
    }

    @PluginAnnotation(name = GET_CALL_STATE + "|" + SET_CALL_STATE)
    @Override
    public void receiveJsMsg(JSResponse response, String pluginName) {
        if (GET_CALL_STATE.equals(pluginName)) {
            JSONObject result = new JSONObject();
            // no call centre SDK has reported a state yet
            result.put(HyUtils.CALL_STATE_TAG,
                    HyUtils.getFromLocalStorage(HyUtils.CALL_STATE_TAG, HyUtils.CALL_STATE_SDK_NOT_READY));
            result.put(HyUtils.CURRENT_CALL_INFO, HyUtils.getCurrentCallInfoFromLocalStorage());
            response.success(result);
            return;
        }
        JSONObject data = response.getContextParam().data;
        // fastjson's getString gives null for a missing key, and null fails the check below.
        String state = data.getString(HyUtils.CALL_STATE_TAG);
        if (!HyUtils.CALL_STATE_IN_CALLING.equals(state) && !HyUtils.CALL_STATE_READY.equals(state)
                && !HyUtils.CALL_STATE_SDK_NOT_READY.equals(state) && !HyUtils.CALL_STATE_IN_MONITOR.equals(state)) {
            // Code 10004 rejects an unknown or missing state and leaves storage unchanged.
            response.error(10004, "参数错误", null);
            return;
        }
        HyUtils.saveToLocalStorage(HyUtils.CALL_STATE_TAG, state);
        JSONObject callInfo = data.getJSONObject(HyUtils.CURRENT_CALL_INFO);
        // Without call info the stored call is cleared, so a later get never returns a call left
        // from an earlier set.
        if (callInfo != null) {
            HyUtils.saveToLocalStorage(HyUtils.CURRENT_CALL_INFO, callInfo.toJSONString());
        } else {
            HyUtils.resetCurrentCallLocalStroage();
        }
        response.success(null);
    }

    @Override
    public void onDestory() {
    }
}
