/*
 * Static helpers for the nb_imall hybrid: building the nbmpaphone scheme that opens a URL in it,
 * pushing notifications to every page of its project over the bridge, key/value storage, login
 * checks and values taken from the server URL's cookie, and persisted user and agent numbers. Each
 * storage call builds a new Storage on the application context.
 */
package com.lantalio.hy.contacts;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.contacts.net.model.param.NBCcActionParam;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HyUtils {

    public final static String CALL_STATE_TAG = "callState";
    public final static String CALL_STATE_IN_CALLING = "0";
    public final static String CALL_STATE_READY = "1";
    public final static String CALL_STATE_SDK_NOT_READY = "2";
    public final static String CALL_STATE_IN_MONITOR = "3";
    public final static String CC_CHECK_IN_MSG = "ccLoginErrorMessage";
    public final static String CALL_SYSTEM_TYPE = "callSystemType";
    public final static String CURRENT_CALL_INFO = "currentCallInfo";
    public final static String CURRENT_MONITOR_INFO = "currentMonitor";
    public final static int EAVESDROP_SUCCESS = 0;
    public final static int EAVESDROP_FAILED = 1;
	public final static int EAVESDROP_FINISHED = 2;

    private static final String STORAGE_KEY_USER_NO = "storage_key_user_no";
    private static final String STORAGE_KEY_AGENT_NO = "storage_key_agent_no";
    //缓存座席工号
    private static String mAgentNo = "";
    //缓存用户工号
    private static String mUserNo = "";

    public static String generateHyScheme(String url) {
        String fragment = "";
        try {

            URI uri = URI.create(url);
            if (!TextUtils.isEmpty(uri.getFragment())) {
                fragment = String.format("#%s", uri.getFragment());
                url = url.replace(fragment, "");
            }
            JSONObject navigationJson = new JSONObject();
            JSONObject left = new JSONObject();
            left.put("style", "text");
            left.put("text", "");
            JSONObject color = new JSONObject();
            color.put("backgroundColor", "#F0F3F5");
            navigationJson.put("left", left);
            navigationJson.put("color", color);
            if (!url.contains("?")) {
                url += "?";
            }
            url += "&hybridid=" + EnvUtils.getHybridId()+"&loadview=hold"+fragment;
            String navigation = URLEncoder.encode(navigationJson.toString(), "utf-8");
            return "nbmpaphone://hy/url?url=" + URLEncoder.encode(url, "utf-8") + "&type=navibar-normal&navigation=" + navigation + "&name=nb_imall_index";

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 发送呼叫中心的状态
     */
    public static void sendCCActionToHy(NBCcActionParam params) {

        // The params bean becomes JSON tagged as a callCenter ccAction and goes to every page
        // under insur.onNotification; any failure, a missing project included, is only logged.
        try {
            JSONObject param = (JSONObject) JSON.toJSON(params);
            param.put("notificationType", "callCenter");
            param.put("action", "ccAction");
            Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
            project.getBridge().sendAll(project, "insur.onNotification", param);
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }
    }

    public static void saveToLocalStorage(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Storage.newStorage(QApplication.getContext()).putString(key, value);
    }

    public static String getFromLocalStorage(String key, String def) {
        // An empty key returns "", not def.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return Storage.newStorage(QApplication.getContext()).getString(key, def);
    }

    public static JSONObject getCurrentCallInfoFromLocalStorage() {
        JSONObject jsonObject = null;
        try {
            // With nothing stored the default passed is null; a parse failure is logged and null
            // returned.
            jsonObject = JSON.parseObject(getFromLocalStorage(CURRENT_CALL_INFO, null));
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }
        return jsonObject;
    }

    public static void resetCurrentCallLocalStroage() {
        // Writes "{}" instead of removing the key, so later reads parse to an empty object.
        Storage.newStorage(QApplication.getContext()).putString(CURRENT_CALL_INFO, "{}");
    }

    public static boolean isHyLogined() {
        // Uses getServerUrl, so a custom server URL changes the answer, while isCooperationLogined
        // always reads SERVER_URL; both are plain substring tests on the cookie text.
        String cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        if (TextUtils.isEmpty(cookie)) {
            return false;
        }
        return cookie.contains("SC8");
    }

    /**
     * 是否登录"商家助手"
     */
    public static boolean isCooperationLogined() {
        String cookie = HyWebSynCookieUtil.getCookie(EnvUtils.SERVER_URL);

        if (TextUtils.isEmpty(cookie)) {
            return false;
        }
        return cookie.contains("U01");
    }

    public static void removeFromLocalStorage(String key) {

        if (!TextUtils.isEmpty(key)) {
            Storage.newStorage(QApplication.getContext()).remove(key);
        }
    }

    public static String getCookieByKey(String key) {
        String cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        if (TextUtils.isEmpty(cookie)) {
            return "";
        }
        // The value is the run of word characters after key=, e.g. SC103 in "a=1; SC103=ab12; b=2"
        // gives "ab12" and "SC103=ab-cd" gives "ab"; no cookie or no match gives "".
        Pattern pattern = Pattern.compile("\\b" + key + "=\\w*\\b");
        Matcher matcher = pattern.matcher(cookie);
        String value = "";
        if (matcher.find()) {
            String pair = matcher.group();
            if (!TextUtils.isEmpty(pair)) {
                String[] nameAndValue = pair.split("=");
                if (nameAndValue.length > 1 && !TextUtils.isEmpty(nameAndValue[1])) {
                    value = nameAndValue[1];
                }
            }
        }
        return value;
    }

    public static void setUserNo(String userNo) {
        // Writes storage and the field; the getters read storage.
        Storage.newStorage(QApplication.getContext()).putString(STORAGE_KEY_USER_NO, userNo);
        mUserNo=userNo;
    }

    public static void setAgentNo(String agentNo) {
        Storage.newStorage(QApplication.getContext()).putString(STORAGE_KEY_AGENT_NO, agentNo);
        mAgentNo=agentNo;
    }

    public static void clearUserNo() {
        setUserNo("");
    }

    public static void clearAgentNo() {
        setAgentNo("");
    }

    public static String getUserNo() {
        String userNo = Storage.newStorage(QApplication.getContext()).getString(STORAGE_KEY_USER_NO, "");
        // A stored non-empty number wins, otherwise the SC103 cookie value is used, so after
        // clearUserNo this falls back to the cookie.
        if (TextUtils.isEmpty(userNo)) {
            userNo = getCookieByKey("SC103");
        }
        return userNo;
    }

    public static String getAgentNo() {
        return Storage.newStorage(QApplication.getContext()).getString(STORAGE_KEY_AGENT_NO, "");
    }

    /**
     * E.g. tag "vip" with agent "1001" gives "vip_1001", and "vip_" when no agent is stored; tag
     * must not be null.
     */
    public static String bindAgentNo(String tag) {
        StringBuilder stringBuilder = new StringBuilder(tag);
        stringBuilder.append("_")
                .append(getAgentNo());
        return stringBuilder.toString();
    }

    public static class BroadcastSender {

        /**
         * Resolved once, when BroadcastSender is first initialized, so the nb_imall project must
         * already exist in ProjectManager then.
         */
        private static final Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());

        private JSONObject data;

        private BroadcastSender() {
            data = new JSONObject();
        }

        public static BroadcastSender newBroadcast() {
            return new BroadcastSender();
        }

        /**
         * Returns this so calls chain, as in newBroadcast().put(k, v).send().
         */
        public BroadcastSender put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public void send() {
            project.getBridge().sendAll(project, "insur.onNotification", data);
        }
    }

}
