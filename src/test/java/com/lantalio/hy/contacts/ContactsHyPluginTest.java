/*
 * Drives the insur.* bridge calls from a page on a helper host, each tagged with a callback id.
 * answerTo picks the answer for that id out of a call's result. Local storage is written and read
 * back by key. User info is set, read and cleared. A push tag is built from stored user info. The
 * calls depend on order: setUserInfo must run before setPushTag, since the tag takes the stored
 * agent number.
 */
package com.lantalio.hy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class ContactsHyPluginTest {

    @Test
    public void pageReachesStorageUserNumbersAndPushTags() {
        HyPageDriver page = HyPageDriver.open("https://helper.app.example/app/home/index?hybridid=nb_imall");
        JSONObject data = new JSONObject();
        data.put("key", "draft");
        data.put("value", "v1");
        // The same data object serves for the get, whose key "draft" finds the value "v1" just
        // stored.
        page.call("insur.setLocalStorage", "cb4", data);
        assertEquals("v1", HyPageDriver.answerTo(page.call("insur.getLocalStorage", "cb5", data), "cb5")
                .getJSONObject("data").getString("value"));

        data = new JSONObject();
        data.put("userNo", "u9");
        // agentNo "1001" stored here is what setPushTag below appends to the tag.
        data.put("agentNo", "1001");
        page.call("insur.setUserInfo", "cb6", data);
        data = new JSONObject();
        data.put("tag", "push");
        data.put("bindAgentNo", true);
        // With bindAgentNo true, tag "push" plus the agent number 1001 gives "push_1001", which
        // the JPush tag set must then contain.
        page.call("insur.setPushTag", "cb7", data);
        assertTrue(JPushInterface.getTags(RuntimeEnvironment.getApplication()).contains("push_1001"));
        assertEquals("u9", HyPageDriver.answerTo(page.call("insur.getUserInfo", "cb8", null), "cb8")
                .getJSONObject("data").getString("userNo"));
        page.call("insur.clearUserInfo", "cb9", null);
        // After clearUserInfo, agentNo reads back as an empty string rather than null.
        assertEquals("", HyPageDriver.answerTo(page.call("insur.getUserInfo", "cb10", null), "cb10")
                .getJSONObject("data").getString("agentNo"));
    }
}
