/*
 * Opens a page through HyPageDriver and drives its loading overlay and container from two sides:
 * bridge actions sent with page.call, and WebViewClient callbacks fired through the Robolectric
 * shadow. The overlay views are looked up in the parent of hyWebView, and the menu button is
 * looked up in the activity.
 */
package com.lantalio.hy.context;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.browserfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewPluginHandlerTest {

    private static final String HOME = "https://helper.app.example/app/home/index?hybridid=nb_imall";

    @Test
    public void containerActionsReachThePageContainerAndItsLoadingOverlay() {
        // Only this test passes "browser" as the second argument. The browser_right lookup below
        // depends on the activity that this opens.
        HyPageDriver page = HyPageDriver.open(HOME, "browser");
        View loading = ((View) page.hyWebView.getParent()).findViewById(R.id.pub_hy_whitepage);
        View menu = page.activity.findViewById(com.lantalio.hy.browser.base.R.id.browser_right);
        assertEquals(View.GONE, loading.getVisibility());

        JSONObject show = new JSONObject();
        show.put("show", "true");
        // show is passed as the string "true", not as a boolean.
        page.call("webview.showLoading", "", show);
        assertEquals(View.VISIBLE, loading.getVisibility());
        page.call("webview.hideLoadView", "", new JSONObject());
        assertEquals(View.GONE, loading.getVisibility());

        page.call("hideOptionMenu", "", new JSONObject());
        // Hiding the option menu leaves it INVISIBLE, so it keeps its layout space, rather than
        // GONE.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        page.call("showOptionMenu", "", new JSONObject());
        assertEquals(View.VISIBLE, menu.getVisibility());

        // displayStatus replies through the callback id cb9, and answerTo picks out the reply for
        // that id.
        JSONObject status = HyPageDriver.answerTo(page.call("navigation.displayStatus", "cb9", new JSONObject()), "cb9");
        assertEquals("showed", status.getJSONObject("data").getString("status"));
    }

    @Test
    public void failedLoadShowsRetryWhichReloads() {
        HyPageDriver page = HyPageDriver.open(HOME);
        WebView webView = page.webView;
        View overlay = (View) page.hyWebView.getParent();
        View loading = overlay.findViewById(R.id.pub_hy_whitepage);
        View failed = overlay.findViewById(R.id.bf_network_failed);
        // Fires the client callbacks directly, in the order a failed load produces them: started,
        // error, then finished.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "no network", HOME);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        // Because an error came first, finishing the page shows the failed view and hides the
        // loading view.
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        overlay.findViewById(R.id.bf_btn_retry).performClick();
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Retry swaps the failed view back for the loading view and reloads the WebView exactly
        // once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
