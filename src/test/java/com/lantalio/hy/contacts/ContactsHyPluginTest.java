package com.lantalio.hy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.melvetro.activity.SimpleMainActivityV2;
import com.melvetro.cooperation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class ContactsHyPluginTest {

    @Test
    public void pageReachesTabBarStorageUserNumbersAndPushTags() {
        HyPageDriver page = HyPageDriver.open("https://helper.app.example/app/home/index?hybridid=nb_imall");
        SimpleMainActivityV2 activity = page.controller.get();
        JSONObject data = new JSONObject();
        data.put("page", 3);
        page.call("insur.showRedPoint", "cb1", data);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.point_icon_4).getVisibility());
        data = new JSONObject();
        data.put("visible", false);
        page.call("insur.setBottomLayoutVisibility", "cb2", data);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_bottom_layout).getVisibility());
        List<JSONObject> messages = page.call("insur.updateCurrentPage", "cb3", null);
        assertEquals("insur.onNotification", messages.get(messages.size() - 1).getString("handlerName"));

        data = new JSONObject();
        data.put("key", "draft");
        data.put("value", "v1");
        page.call("insur.setLocalStorage", "cb4", data);
        assertEquals("v1", HyPageDriver.answerTo(page.call("insur.getLocalStorage", "cb5", data), "cb5")
                .getJSONObject("data").getString("value"));

        data = new JSONObject();
        data.put("userNo", "u9");
        data.put("agentNo", "1001");
        page.call("insur.setUserInfo", "cb6", data);
        data = new JSONObject();
        data.put("tag", "push");
        data.put("bindAgentNo", true);
        page.call("insur.setPushTag", "cb7", data);
        assertTrue(JPushInterface.getTags(RuntimeEnvironment.getApplication()).contains("push_1001"));
        assertEquals("u9", HyPageDriver.answerTo(page.call("insur.getUserInfo", "cb8", null), "cb8")
                .getJSONObject("data").getString("userNo"));
        page.call("insur.clearUserInfo", "cb9", null);
        assertEquals("", HyPageDriver.answerTo(page.call("insur.getUserInfo", "cb10", null), "cb10")
                .getJSONObject("data").getString("agentNo"));
    }
}
