package com.melvetro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.FrameworkTestApp;
import com.lantalio.hy.HyPageDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class AppPluginsTest {

    private HyPageDriver page;

    @Before
    public void openPage() {
        page = new HyPageDriver(HyPageDriver.openPage("nb_imall",
                "https://app.example/app/home/index?hybridid=nb_imall").getHyWebView());
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static JSONObject json(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    @Test
    public void setCurrentPageBroadcastsThePageOrAnswersError() {
        page.call("insur.setCurrentPage", "cb1", json("page", "2"));
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("setCurrentPage", intent.getAction());
        assertEquals(2, intent.getIntExtra("page", -1));

        page.call("insur.setCurrentPage", "cb2", new JSONObject());
        JSONObject answer = page.lastMessage();
        assertEquals("cb2", answer.getString("responseId"));
        assertFalse(answer.getJSONObject("responseData").getBooleanValue("ret"));
        assertEquals(0, answer.getJSONObject("responseData").getIntValue("errcode"));
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void logInPluginSendsTheLoginBroadcasts() {
        page.call("insur.userLogIn", "cb1", new JSONObject());
        assertTrue(page.lastMessage().getJSONObject("responseData").getBooleanValue("ret"));
        page.call("insur.userLogOut", "cb2", new JSONObject());
        page.call("insur.firstFullScreen", "cb3", new JSONObject());
        assertEquals("[user_log_in, user_log_out, first_full_screen]", broadcasts().toString());
    }

    @Test
    public void callingStatePluginKeepsTheCallState() {
        page.call("insur.getCallState", "cb1", null);
        assertEquals("2", page.lastMessage().getJSONObject("responseData").getJSONObject("data").getString("callState"));

        JSONObject state = json("callState", "0");
        state.put("currentCallInfo", json("callId", "c-7"));
        page.call("insur.setCallState", "cb2", state);
        page.call("insur.getCallState", "cb3", null);
        JSONObject data = page.lastMessage().getJSONObject("responseData").getJSONObject("data");
        assertEquals("0", data.getString("callState"));
        assertEquals("c-7", data.getJSONObject("currentCallInfo").getString("callId"));

        page.call("insur.setCallState", "cb4", json("callState", "9"));
        assertEquals(10004, page.lastMessage().getJSONObject("responseData").getIntValue("errcode"));
        page.call("insur.setCallState", "cb5", json("callState", "1"));
        page.call("insur.getCallState", "cb6", null);
        data = page.lastMessage().getJSONObject("responseData").getJSONObject("data");
        assertEquals("1", data.getString("callState"));
        assertEquals(0, data.getJSONObject("currentCallInfo").size());
    }
}
