/*
 * Robolectric tests of the bridge handlers insur.setCurrentPage, insur.getCallState and
 * insur.setCallState, called from a page that HyPageDriver.open loads in a SimpleMainActivityV2.
 * Each test opens a fresh page, sends calls with their own callback ids and reads the answer given
 * for each id.
 */
package com.melvetro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.melvetro.activity.SimpleMainActivityV2;
import com.melvetro.cooperation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest {

    private HyPageDriver page;
    private SimpleMainActivityV2 activity;

    @Before
    public void openPage() {
        page = HyPageDriver.open("https://helper.app.example/app/home/index?hybridid=nb_imall");
        // The activity hosting the page, used to read tab colours.
        activity = page.controller.get();
    }

    private static JSONObject json(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    private JSONObject answer(String handlerName, String callbackId, JSONObject data) {
        // Sends a call and picks the answer for its callback id out of what the call returned.
        return HyPageDriver.answerTo(page.call(handlerName, callbackId, data), callbackId);
    }

    @Test
    public void setCurrentPageHighlightsTheTabOrAnswersError() {
        // Page "2" checks the third tab, tab_test_3; data with no page gets an answer with ret
        // false and errcode 0.
        page.call("insur.setCurrentPage", "cb1", json("page", "2"));
        int checked = activity.getResources().getColor(R.color.tab_checked);
        assertEquals(checked, ((TextView) activity.findViewById(R.id.tab_test_3)).getCurrentTextColor());

        JSONObject error = answer("insur.setCurrentPage", "cb2", new JSONObject());
        assertFalse(error.getBooleanValue("ret"));
        assertEquals(0, error.getIntValue("errcode"));
    }

    @Test
    public void callingStatePluginKeepsTheCallState() {
        // Before any set call, the state reads "2".
        assertEquals("2", answer("insur.getCallState", "cb1", null).getJSONObject("data").getString("callState"));

        JSONObject state = json("callState", "0");
        state.put("currentCallInfo", json("callId", "c-7"));
        page.call("insur.setCallState", "cb2", state);
        JSONObject data = answer("insur.getCallState", "cb3", null).getJSONObject("data");
        assertEquals("0", data.getString("callState"));
        assertEquals("c-7", data.getJSONObject("currentCallInfo").getString("callId"));

        // State "9" is refused with errcode 10004; setting "1" without currentCallInfo leaves an
        // empty call info, not the earlier one holding c-7.
        assertEquals(10004, answer("insur.setCallState", "cb4", json("callState", "9")).getIntValue("errcode"));
        page.call("insur.setCallState", "cb5", json("callState", "1"));
        data = answer("insur.getCallState", "cb6", null).getJSONObject("data");
        assertEquals("1", data.getString("callState"));
        assertEquals(0, data.getJSONObject("currentCallInfo").size());
    }
}
