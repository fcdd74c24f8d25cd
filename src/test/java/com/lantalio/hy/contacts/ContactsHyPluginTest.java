package com.lantalio.hy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.FrameworkTestApp;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class ContactsHyPluginTest {

    @Test
    public void pageReachesTabBarStorageUserNumbersAndPushTags() {
        HyPageDriver page = new HyPageDriver(HyPageDriver.openPage("nb_imall",
                "https://app.example/app/home/index?hybridid=nb_imall").getHyWebView());
        JSONObject data = new JSONObject();
        data.put("page", 3);
        page.call("insur.showRedPoint", "cb1", data);
        data = new JSONObject();
        data.put("visible", false);
        page.call("insur.setBottomLayoutVisibility", "cb2", data);
        page.call("insur.updateCurrentPage", "cb3", null);
        List<Intent> intents = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("showRedPoint", intents.get(0).getAction());
        assertEquals(3, intents.get(0).getIntExtra("page", -1));
        assertEquals(View.INVISIBLE, intents.get(1).getIntExtra("visibility", -1));
        assertEquals("updateCurrentPage", intents.get(2).getAction());

        data = new JSONObject();
        data.put("key", "draft");
        data.put("value", "v1");
        page.call("insur.setLocalStorage", "cb4", data);
        page.call("insur.getLocalStorage", "cb5", data);
        assertEquals("v1", page.lastMessage().getJSONObject("responseData").getJSONObject("data").getString("value"));

        data = new JSONObject();
        data.put("userNo", "u9");
        data.put("agentNo", "1001");
        page.call("insur.setUserInfo", "cb6", data);
        data = new JSONObject();
        data.put("tag", "push");
        data.put("bindAgentNo", true);
        page.call("insur.setPushTag", "cb7", data);
        assertTrue(JPushInterface.getTags(RuntimeEnvironment.getApplication()).contains("push_1001"));
        page.call("insur.getUserInfo", "cb8", null);
        assertEquals("u9", page.lastMessage().getJSONObject("responseData").getJSONObject("data").getString("userNo"));
        page.call("insur.clearUserInfo", "cb9", null);
        page.call("insur.getUserInfo", "cb10", null);
        assertEquals("", page.lastMessage().getJSONObject("responseData").getJSONObject("data").getString("agentNo"));
    }
}
