/*
 * Serves the page-side "insur.*" calls from one receiveJsMsg that compares the action against each
 * constant in turn. Tab bar actions turn into app-wide broadcasts, storage and user actions go to
 * HyUtils, and push tag actions go to EnvUtils. A missing or empty required parameter answers
 * error ERROR_PARAM and returns early; every other path, including an action matching none of the
 * branches, ends in response.success(result), where result is null except for the two get actions.
 */
package com.lantalio.hy.contacts;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * The app's page helpers: the main screen's tab bar (red point, visibility, current page), local
 * storage, the user and agent numbers, and push tags.
 */
public class ContactsHyPlugin extends NBBasePlugin {

    public static final String SHOW_RED_POINT = "insur.showRedPoint";
    public static final String SET_BOTTOM_VISIBILITY = "insur.setBottomLayoutVisibility";
    public static final String UPDATE_CURRENT_PAGE = "insur.updateCurrentPage";
    public static final String SET_LOCAL_STORAGE = "insur.setLocalStorage";
    public static final String GET_LOCAL_STORAGE = "insur.getLocalStorage";
    public static final String REMOVE_LOCAL_STORAGE = "insur.removeLocalStorage";
    public static final String SET_USER_INFO = "insur.setUserInfo";
    public static final String GET_USER_INFO = "insur.getUserInfo";
    public static final String CLEAR_USER_INFO = "insur.clearUserInfo";
    public static final String SET_PUSH_TAG = "insur.setPushTag";
    public static final String REMOVE_PUSH_TAG = "insur.removePushTag";
    public static final String CLEAR_PUSH_TAGS = "insur.clearPushTags";

    /**
     * Error code sent back when a required parameter (page, key or tag) is missing or empty.
     */
    private static final int ERROR_PARAM = 10004;

    /**
     * The action names are joined with "|" so this one method is registered for all twelve
     * actions.
     */
    @PluginAnnotation(name = SHOW_RED_POINT + "|" + SET_BOTTOM_VISIBILITY + "|" + UPDATE_CURRENT_PAGE + "|"
            + SET_LOCAL_STORAGE + "|" + GET_LOCAL_STORAGE + "|" + REMOVE_LOCAL_STORAGE + "|"
            + SET_USER_INFO + "|" + GET_USER_INFO + "|" + CLEAR_USER_INFO + "|"
            + SET_PUSH_TAG + "|" + REMOVE_PUSH_TAG + "|" + CLEAR_PUSH_TAGS)
    @Override
    public void receiveJsMsg(JSResponse response, String action) {
        JSONObject data = response.getContextParam().data;
        JSONObject result = null;
        if (SHOW_RED_POINT.equals(action)) {
            // getInteger yields null when "page" is absent, which is the only case rejected here.
            Integer page = data.getInteger("page");
            if (page == null) {
                response.error(ERROR_PARAM, "参数错误", null);
                return;
            }
            // The page number travels as an int extra on the "showRedPoint" broadcast.
            QApplication.getContext().sendBroadcast(new Intent("showRedPoint").putExtra("page", page.intValue()));
        } else if (SET_BOTTOM_VISIBILITY.equals(action)) {
            // Only an explicit false hides the bar; a missing or null "visible" counts as true,
            // and hiding uses INVISIBLE, which keeps the bar's layout space.
            boolean visible = !Boolean.FALSE.equals(data.getBoolean("visible"));
            QApplication.getContext().sendBroadcast(new Intent("setBottomLayoutVisibility")
                    .putExtra("visibility", visible ? View.VISIBLE : View.INVISIBLE));
        } else if (UPDATE_CURRENT_PAGE.equals(action)) {
            QApplication.getContext().sendBroadcast(new Intent("updateCurrentPage"));
        } else if (SET_LOCAL_STORAGE.equals(action) || GET_LOCAL_STORAGE.equals(action)
                || REMOVE_LOCAL_STORAGE.equals(action)) {
            // All three storage actions share the same check, so an empty key is rejected for
            // each.
            String key = data.getString("key");
            if (TextUtils.isEmpty(key)) {
                response.error(ERROR_PARAM, "参数错误", null);
                return;
            }
            if (SET_LOCAL_STORAGE.equals(action)) {
                // A missing "value" is passed on as null.
                HyUtils.saveToLocalStorage(key, data.getString("value"));
            } else if (GET_LOCAL_STORAGE.equals(action)) {
                result = new JSONObject();
                // The stored value, or null when nothing is stored under the key, is returned as
                // {value}.
                result.put("value", HyUtils.getFromLocalStorage(key, null));
            } else {
                HyUtils.removeFromLocalStorage(key);
            }
        } else if (SET_USER_INFO.equals(action)) {
            // containsKey lets the page change only the fields it sends; a key sent with a null
            // value passes null on.
            if (data.containsKey("userNo")) {
                HyUtils.setUserNo(data.getString("userNo"));
            }
            if (data.containsKey("agentNo")) {
                HyUtils.setAgentNo(data.getString("agentNo"));
            }
        } else if (GET_USER_INFO.equals(action)) {
            // Both numbers are always returned, each possibly null.
            result = new JSONObject();
            result.put("userNo", HyUtils.getUserNo());
            result.put("agentNo", HyUtils.getAgentNo());
        } else if (CLEAR_USER_INFO.equals(action)) {
            HyUtils.clearUserNo();
            HyUtils.clearAgentNo();
        } else if (SET_PUSH_TAG.equals(action) || REMOVE_PUSH_TAG.equals(action)) {
            // Both tag actions need a non-empty tag.
            String tag = data.getString("tag");
            if (TextUtils.isEmpty(tag)) {
                response.error(ERROR_PARAM, "参数错误", null);
                return;
            }
            // a tag of the agent: "<tag>_<agentNo>"
            if (Boolean.TRUE.equals(data.getBoolean("bindAgentNo"))) {
                // Only an explicit true binds the tag; missing or false leaves it unchanged.
                tag = HyUtils.bindAgentNo(tag);
            }
            if (SET_PUSH_TAG.equals(action)) {
                EnvUtils.setPushTag(tag);
            } else {
                EnvUtils.removePushTag(tag);
            }
        } else if (CLEAR_PUSH_TAGS.equals(action)) {
            EnvUtils.clearPushTags();
        }
        // Reached by every action that did not return early; the page gets null data unless a get
        // action filled result.
        response.success(result);
    }
}
