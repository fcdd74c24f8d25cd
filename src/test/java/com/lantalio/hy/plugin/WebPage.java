package com.lantalio.hy.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.hywebview.HyWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in the app's web activity (HyPageDriver) that waits for answers given later or from
 * other threads.
 */
public class WebPage {

    public final HyPageDriver driver;
    public final Activity activity;
    public final HyWebView hyWebView;
    private final List<JSONObject> got = new ArrayList<>();
    private int seq;

    private WebPage(HyPageDriver driver) {
        this.driver = driver;
        this.activity = driver.controller.get();
        this.hyWebView = driver.hyWebView;
    }

    public static WebPage open(String url) {
        return open(url, "navibar-none");
    }

    public static WebPage open(String url, String type) {
        return new WebPage(HyPageDriver.open(url, type));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page calls handlerName with data (a JSONObject or its text); returns the callback id.
     */
    public String send(String handlerName, Object data) {
        String id = "cb_" + (++seq);
        got.addAll(driver.call(handlerName, id, data instanceof String ? JSON.parseObject((String) data) : (JSONObject) data));
        return id;
    }

    /**
     * The answer {ret, errcode, errmsg, data} to callback id, waited for up to 10 s; null if none.
     */
    public JSONObject answer(String id) {
        long end = System.currentTimeMillis() + 10000;
        JSONObject answer;
        while ((answer = answerNow(id)) == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return answer;
    }

    public JSONObject answerNow(String id) {
        got.addAll(driver.messages());
        for (JSONObject message : got) {
            if (id.equals(message.getString("responseId"))) {
                return message.getJSONObject("responseData");
            }
        }
        return null;
    }

    public JSONObject call(String handlerName, Object data) {
        return answer(send(handlerName, data));
    }
}
