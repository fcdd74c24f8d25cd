package com.lantalio.hy.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.FrameworkTestApp;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.contacts.HyUtils;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.INativeResponse;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class BridgeTest {

    private static final String HOME = "https://app.example/app/home/index?hybridid=nb_imall";

    @Test
    public void pageCallsFrameworkPlugin() {
        HyPageDriver page = new HyPageDriver(HyPageDriver.openPage("nb_imall", HOME).getHyWebView());
        page.call("native.getDeviceInfo", "cb1", new JSONObject());
        JSONObject answer = page.lastMessage();
        assertEquals("cb1", answer.getString("responseId"));
        JSONObject data = answer.getJSONObject("responseData");
        assertTrue(data.getBooleanValue("ret"));
        assertEquals("1.1.0", data.getJSONObject("data").getString("versionName"));
    }

    /** answers from a worker thread, after the call has returned */
    public static class LatePlugin implements HyPlugin {
        static Thread worker;

        @PluginAnnotation(name = "test.late")
        @Override
        public void receiveJsMsg(final JSResponse response, String actionName) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = new JSONObject();
                    data.put("echo", response.getContextParam().data.getString("q"));
                    response.error(7, "late", data);
                }
            });
            worker.start();
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestory() {
        }
    }

    @Test
    public void answerFromAnotherThreadReachesPage() throws Exception {
        ProjectManager.getInstance().getProject("test_late").getPluginManager().addPlugin(LatePlugin.class.getName());
        HyPageDriver page = new HyPageDriver(HyPageDriver.openPage("test_late", HOME).getHyWebView());
        JSONObject data = new JSONObject();
        data.put("q", "it's 100%");
        page.call("test.late", "cb2", data);
        LatePlugin.worker.join();
        HyPageDriver.idle();
        JSONObject answer = page.lastMessage();
        assertEquals("cb2", answer.getString("responseId"));
        JSONObject result = answer.getJSONObject("responseData");
        assertFalse(result.getBooleanValue("ret"));
        assertEquals(7, result.getIntValue("errcode"));
        assertEquals("late", result.getString("errmsg"));
        assertEquals("it's 100%", result.getJSONObject("data").getString("echo"));
    }

    @Test
    public void sendAllReachesEveryWebViewOfTheProject() {
        HyPageDriver first = new HyPageDriver(HyPageDriver.openPage("nb_imall", HOME).getHyWebView());
        HyPageDriver second = new HyPageDriver(HyPageDriver.openPage("nb_imall", HOME + "#/help").getHyWebView());
        HyPageDriver other = new HyPageDriver(HyPageDriver.openPage("other_project", HOME).getHyWebView());
        HyUtils.BroadcastSender.newBroadcast().put("notificationType", "setCurrentPage").put("page", "2").send();
        HyPageDriver.idle();
        for (HyPageDriver page : new HyPageDriver[]{first, second}) {
            JSONObject event = page.lastMessage();
            assertEquals("insur.onNotification", event.getString("handlerName"));
            assertEquals("2", event.getJSONObject("data").getString("page"));
        }
        assertNull(other.lastMessage());
    }

    @Test
    public void pageAnswerToRequestReachesNativeResponse() {
        HyLoadingWebView view = HyPageDriver.openPage("nb_imall", HOME);
        HyPageDriver page = new HyPageDriver(view.getHyWebView());
        final JSONObject[] received = new JSONObject[1];
        final boolean[] started = new boolean[1];
        Project project = ProjectManager.getInstance().getProject("nb_imall");
        project.getBridge().requestTo(view.getHyIWebView(), "navigation.click", new INativeResponse() {
            @Override
            public void start() {
                started[0] = true;
            }

            @Override
            public void receive(JSONObject data) {
                received[0] = data;
            }
        }, new JSONObject());
        HyPageDriver.idle();
        JSONObject request = page.lastMessage();
        assertEquals("navigation.click", request.getString("handlerName"));
        JSONObject answer = new JSONObject();
        answer.put("handled", true);
        page.answer(request.getString("callbackId"), answer);
        assertTrue(started[0]);
        assertTrue(received[0].getBooleanValue("handled"));
    }
}
