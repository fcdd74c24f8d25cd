/*
 * Robolectric tests of SimpleMainActivity. Each test builds the activity through start, with an
 * intent whose extras choose the first page, then drives the hybrid web view under main_webview
 * through a HyPageDriver. The first test checks which URL each set of extras loads. It also checks
 * how the bottom bar, tabs, red point, loading pane and network-failure pane follow page loads,
 * tab clicks and the app's broadcasts, and that login and logout broadcasts set and clear the push
 * alias. The second test sends bridge calls from the page and checks the started activity, the
 * answers the page gets and the activity's result.
 */
package com.melvetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.browser.HyMainActivity;
import com.lantalio.hy.browser.view.xiaobeiHyView;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.melvetro.cooperation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The earlier main screen, started by an explicit intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleMainActivityTest {

    /**
     * Expected base page URL; login and tab routes are added as its fragment, e.g. HOME + "#/help"
     * for page "1".
     */
    private static final String HOME = "https://app.example/app/home/index?hybridid=nb_imall";

    /**
     * setup runs the activity through create, start, resume and visible, so views and the first
     * URL can be checked at once; setClass retargets the given intent in place, which lets callers
     * pass a bare Intent holding only extras.
     */
    private static SimpleMainActivity start(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SimpleMainActivity.class, intent.setClass(context, SimpleMainActivity.class))
                .setup().get();
    }

    /**
     * Wraps the hybrid web view instance of the xiaobeiHyView under main_webview; the driver reads
     * its URL, marks it loaded, collects the messages sent to the page and sends bridge calls.
     */
    private static HyPageDriver page(SimpleMainActivity activity) {
        return HyPageDriver.of(((xiaobeiHyView) activity.findViewById(R.id.main_webview)).getHyWebViewInstance());
    }

    @Test
    public void screenLoadsThePageOfItsExtras() {
        // No extras on a first run: the expected page is the login route, with the animated
        // loading pane showing and the bar invisible.
        SimpleMainActivity first = start(new Intent());
        View loading = first.findViewById(R.id.loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(first.findViewById(R.id.xiaobei_loading_view).getBackground() instanceof AnimationDrawable);
        HyPageDriver page = page(first);
        assertEquals(HOME + "#/IndexLogin", page.hyWebView.getUrl());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.main_bottom_layout).getVisibility());

        // tab 1's page, still on a first run: the bar shows once the page has loaded
        SimpleMainActivity tab = start(new Intent().putExtra("page", "1"));
        HyPageDriver tabPage = page(tab);
        // Extra page "1" selects the second tab, tab_test_2, so extras count tabs from zero.
        assertEquals(HOME + "#/help", tabPage.hyWebView.getUrl());
        int checked = tab.getResources().getColor(R.color.tab_checked);
        assertEquals(checked, ((TextView) tab.findViewById(R.id.tab_test_2)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.main_bottom_layout).getVisibility());
        tabPage.loaded();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.main_bottom_layout).getVisibility());
        // Clicking the fourth tab tells the page through insur.onNotification with page "3", again
        // one less than the tab's number.
        tab.findViewById(R.id.tab_layout_4).performClick();
        List<JSONObject> got = tabPage.messages();
        assertEquals("insur.onNotification", got.get(0).getString("handlerName"));
        assertEquals("3", got.get(0).getJSONObject("data").getString("page"));

        // These broadcasts go to the second activity: page 2 is expected to check tab_test_3, and
        // showRedPoint with page 0 to show point_icon_1. At login the alias expected is u0042, the
        // value of the cookie set second, not the a=1 cookie set before it.
        tab.sendBroadcast(new Intent("setCurrentPage").putExtra("page", 2));
        tab.sendBroadcast(new Intent("showRedPoint").putExtra("page", 0));
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "a=1");
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "U01=u0042");
        tab.sendBroadcast(new Intent("user_log_in"));
        // Idling the main looper lets the queued broadcasts be handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, ((TextView) tab.findViewById(R.id.tab_test_3)).getCurrentTextColor());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.point_icon_1).getVisibility());
        assertEquals("u0042", JPushInterface.getAlias(tab));
        // Logout clears the alias again, so getAlias reads null.
        tab.sendBroadcast(new Intent("user_log_out"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(JPushInterface.getAlias(tab));

        // Back on the first activity: a host-lookup error through the web view's client shows the
        // network-failed pane, and the reload button hides it and reloads the web view exactly
        // once.
        WebView view = page.webView;
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page.hyWebView.getUrl());
        assertEquals(View.VISIBLE, first.findViewById(R.id.network_failed_layout).getVisibility());
        first.findViewById(R.id.reload_bt).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.network_failed_layout).getVisibility());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // Once the page has loaded the loading layout is gone, and isFirstLogIn is stored as false
        // in the preferences named after the package.
        page.loaded();
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE).getBoolean("isFirstLogIn", true));

        // A url extra is loaded as given, with no route fragment added.
        assertEquals("https://app.example/x?hybridid=nb_imall",
                page(start(new Intent().putExtra("url", "https://app.example/x?hybridid=nb_imall"))).hyWebView.getUrl());
    }

    /**
     * A one-key fastjson object, used as bridge call data.
     */
    private static JSONObject json(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    @Test
    public void pageActions() {
        SimpleMainActivity activity = start(new Intent());
        HyPageDriver page = page(activity);
        page.loaded();

        // webview.open with url and name is expected to start HyMainActivity for a result, with
        // the name passed on as a query parameter of the intent's data URI.
        JSONObject open = json("url", "https://app.example/next?hybridid=nb_imall");
        open.put("name", "next");
        page.call("webview.open", "", open);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HyMainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        assertEquals("next", started.intent.getData().getQueryParameter("name"));
        // Returning RESULT_OK with hydata gives the page two messages in order,
        // webview.targetClosed then webview.onReceiveData, whose data is the parsed hydata, so r
        // reads 5.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("hydata", "{\"r\":5}"));
        List<JSONObject> got = page.messages();
        assertEquals(Arrays.asList("webview.targetClosed", "webview.onReceiveData"), HyPageDriver.events(got));
        assertEquals(5, got.get(1).getJSONObject("data").getIntValue("r"));

        // no title bar here: display and displayStatus answer "no header"
        JSONObject hide = json("action", "hide");
        page.call("navigation.display", "d1", hide);
        page.call("navigation.displayStatus", "s1", null);
        assertEquals(-1, page.answerNow("d1").getIntValue("errcode"));
        assertEquals(-1, page.answerNow("s1").getIntValue("errcode"));

        // The pane sits inside the HyLoadingWebView child of the container; the loop keeps the
        // last such child's pub_hy_whitepage view, and it stays null if no child matches.
        ViewGroup view = activity.findViewById(R.id.main_webview);
        View loadingPane = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof HyLoadingWebView) {
                loadingPane = view.getChildAt(i).findViewById(com.lantalio.hy.browserfree.R.id.pub_hy_whitepage);
            }
        }
        // The show value is the string "true"; showLoading makes the pane visible and hideLoadView
        // sets it GONE.
        page.call("webview.showLoading", "", json("show", "true"));
        assertEquals(View.VISIBLE, loadingPane.getVisibility());
        page.call("webview.hideLoadView", "", null);
        assertEquals(View.GONE, loadingPane.getVisibility());

        // webview.back with data is expected to finish the activity with RESULT_OK and the data
        // serialized into the hydata extra, so done parses back to 1.
        page.call("webview.back", "", json("data", json("done", 1)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, JSONObject.parseObject(shadowOf(activity).getResultIntent().getStringExtra("hydata"))
                .getIntValue("done"));
    }
}
