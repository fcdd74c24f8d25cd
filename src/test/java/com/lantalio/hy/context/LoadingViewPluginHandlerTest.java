package com.lantalio.hy.context;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.FrameworkTestApp;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.browserfree.R;
import com.lantalio.hy.hywebview.HyLoadingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class LoadingViewPluginHandlerTest {

    @Test
    public void containerActionsReachThePageContainerAndItsLoadingOverlay() {
        HyLoadingWebView view = HyPageDriver.openPage("nb_imall", "https://app.example/app/home/index?hybridid=nb_imall");
        final List<String> received = new ArrayList<>();
        final List<JSONObject> datas = new ArrayList<>();
        LoadingViewPluginHandler handler = new LoadingViewPluginHandler(view);
        handler.setPluginHandler(new PluginHandler() {
            @Override
            public void receive(String action, Object data) {
                received.add(action);
                datas.add((JSONObject) data);
            }
        });
        view.setPluginHandler(handler);
        HyPageDriver page = new HyPageDriver(view.getHyWebView());
        View loading = view.findViewById(R.id.pub_hy_whitepage);
        assertEquals(View.GONE, loading.getVisibility());

        JSONObject show = new JSONObject();
        show.put("show", "true");
        page.call("webview.showLoading", "", show);
        assertEquals(View.VISIBLE, loading.getVisibility());
        page.call("webview.hideLoadView", "", new JSONObject());
        assertEquals(View.GONE, loading.getVisibility());

        page.call("showOptionMenu", "", new JSONObject());
        JSONObject display = new JSONObject();
        display.put("action", "hide");
        page.call("navigation.display", "cb9", display);
        assertEquals(Arrays.asList("webview.showLoading", "webview.hideLoadView", "showOptionMenu",
                "navigation.display"), received);
        assertEquals("true", datas.get(0).getString("show"));
        assertEquals("cb9", datas.get(3).getString("id"));
        assertEquals("hide", datas.get(3).getJSONObject("data").getString("action"));
    }

    @Test
    public void failedLoadShowsRetryWhichReloads() {
        HyLoadingWebView view = HyPageDriver.openPage("nb_imall", "https://app.example/app/home/index?hybridid=nb_imall");
        WebView webView = view.getHyWebView().getWebView();
        View loading = view.findViewById(R.id.pub_hy_whitepage);
        View failed = view.findViewById(R.id.bf_network_failed);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://app.example/x", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "no network", "https://app.example/x");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://app.example/x");
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        view.findViewById(R.id.bf_btn_retry).performClick();
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
