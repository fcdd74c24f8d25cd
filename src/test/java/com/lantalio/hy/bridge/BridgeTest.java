/*
 * Robolectric tests of the JavaScript bridge, driven through HyPageDriver. One test covers a
 * plugin that answers from a worker thread, one a page answering a request the app sent, and one
 * the page being told when its activity stops and starts. LatePlugin is added to the test_late
 * project by class name before the page opens; the page's hybridid=test_late routes test.late to
 * it.
 */
package com.lantalio.hy.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.INativeResponse;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private static final String HOME = "https://helper.app.example/app/home/index?hybridid=nb_imall";

    /** answers from a worker thread, after the call has returned */
    public static class LatePlugin implements HyPlugin {
        /**
         * Static, so the test can join the thread and know the answer has been sent before reading
         * it.
         */
        static Thread worker;

        @PluginAnnotation(name = "test.late")
        @Override
        public void receiveJsMsg(final JSResponse response, String actionName) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = new JSONObject();
                    // Echoes the page's q value through error(), so the page gets ret false,
                    // errcode 7, errmsg "late" and the data intact.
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
        HyPageDriver page = HyPageDriver.open("https://app.example/late?hybridid=test_late");
        JSONObject data = new JSONObject();
        // The quotes, apostrophe and percent sign have to survive escaping into the javascript:
        // call and HyPageDriver's unescaping on the way back.
        data.put("q", "it's 100% \"done\"");
        page.call("test.late", "cb2", data);
        // After the join the answer has been posted; answerNow runs the looper and finds it by
        // responseId.
        LatePlugin.worker.join();
        JSONObject answer = page.answerNow("cb2");
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals(7, answer.getIntValue("errcode"));
        assertEquals("late", answer.getString("errmsg"));
        assertEquals("it's 100% \"done\"", answer.getJSONObject("data").getString("echo"));
    }

    @Test
    public void pageAnswerToRequestReachesNativeResponse() {
        HyPageDriver page = HyPageDriver.open(HOME);
        final List<Object> calls = new ArrayList<>();
        // requestTo reaches the page as a navigation.click event with a callbackId. Answering with
        // that id as responseId calls the INativeResponse, and calls shows start before receive.
        page.hyWebView.getProject().getBridge().requestTo(page.hyWebView, "navigation.click", new INativeResponse() {
            @Override
            public void start() {
                calls.add("start");
            }

            @Override
            public void receive(JSONObject data) {
                calls.add(data.getString("handled"));
            }
        }, new JSONObject());
        JSONObject request = page.messages().get(0);
        assertEquals("navigation.click", request.getString("handlerName"));
        JSONObject answer = new JSONObject();
        answer.put("handled", "yes");
        page.answerRequest(request.getString("callbackId"), answer);
        assertEquals("[start, yes]", calls.toString());
    }

    @Test
    public void pageIsToldWhenItsActivityStopsAndStarts() {
        HyPageDriver page = HyPageDriver.open(HOME);
        // Pausing and stopping gives the page only webview.onHide, and restarting and resuming
        // gives only webview.onShow.
        page.controller.pause().stop();
        assertEquals("[webview.onHide]", HyPageDriver.events(page.messages()).toString());
        page.controller.restart().resume();
        assertEquals("[webview.onShow]", HyPageDriver.events(page.messages()).toString());
    }
}
