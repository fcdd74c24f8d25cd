/*
 * Robolectric tests of SimpleMainActivityV2 as an intent from the launcher or a deep link starts
 * it. HyPageDriver.launch does the start, and HyPageDriver.top gives the driver for the page the
 * activity shows. The tests check the login page with no tabs on a first run, then the home page
 * with tabs once the full-screen broadcast has been handled. They also check how a xiaobeiAphone
 * deep link picks a tab route or a url with a suburl fragment. The last test covers how tab clicks
 * and the app's own broadcasts move the checked tab, the red point, the bar and the push alias,
 * and that back finishes both this screen and StartActivity.instance.
 */
package com.melvetro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.contacts.EnvUtils;
import com.melvetro.cooperation.R;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher opens it: its processor's page container and tab bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleMainActivityV2Test {

    /**
     * Expected home URL; routes are added as its fragment, e.g. HOME + "#/track" for page 2.
     */
    private static final String HOME = "https://helper.app.example/app/home/index?hybridid=nb_imall";

    private static SimpleMainActivityV2 launch(Intent launcher) {
        return HyPageDriver.launch(launcher);
    }

    private static SimpleMainActivityV2 launch() {
        // A plain ACTION_MAIN intent, as the launcher sends it.
        return HyPageDriver.launch(new Intent(Intent.ACTION_MAIN));
    }

    private static HyPageDriver page(SimpleMainActivityV2 activity) {
        return HyPageDriver.top(activity);
    }

    /**
     * A tab label's text colour, compared with tab_checked or tab_unchecked to tell which tab is
     * selected.
     */
    private static int tabColor(SimpleMainActivityV2 activity, int textId) {
        return ((TextView) activity.findViewById(textId)).getCurrentTextColor();
    }

    @Test
    public void firstRunShowsLoginWithoutTabsThenHomeWithTabs() {
        // A first launch holds a single page, the login route, with the bar invisible.
        SimpleMainActivityV2 first = launch();
        assertEquals(1, HyPageDriver.pageCount(first));
        assertEquals(HOME + "#/IndexLogin", page(first).hyWebView.getUrl());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.main_bottom_layout).getVisibility());
        // HyApplication's Bugly channel (the manifest's CHANNEL) and user-agent suffix
        assertEquals("C1018", CrashReport.getAppChannel());
        assertTrue(page(first).webView.getSettings().getUserAgentString().endsWith(" beiins"));

        // the login page has shown full screen: the next launch opens the home page with the tabs
        first.sendBroadcast(new Intent("first_full_screen"));
        // Idling handles the queued broadcast before the second launch, which then opens HOME with
        // no fragment and the bar visible.
        shadowOf(Looper.getMainLooper()).idle();
        SimpleMainActivityV2 later = launch();
        assertEquals(HOME, page(later).hyWebView.getUrl());
        assertEquals(View.VISIBLE, later.findViewById(R.id.main_bottom_layout).getVisibility());
    }

    @Test
    public void deepLinkOpensTabPageOrUrl() {
        // The manifest routes this scheme to StartActivity; page=2 opens the track route with the
        // third tab checked and the first unchecked.
        Intent tab = new Intent(Intent.ACTION_VIEW, Uri.parse("xiaobeiAphone://start?page=2"));
        assertEquals(StartActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(tab, 0).activityInfo.name);
        SimpleMainActivityV2 activity = launch(tab);
        assertEquals(HOME + "#/track", page(activity).hyWebView.getUrl());
        int checked = activity.getResources().getColor(R.color.tab_checked);
        assertEquals(checked, tabColor(activity, R.id.tab_test_3));
        assertEquals(activity.getResources().getColor(R.color.tab_unchecked), tabColor(activity, R.id.tab_test_1));

        // The url parameter is percent-encoded so its own query stays intact; suburl becomes the
        // fragment after "#".
        Intent url = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xiaobeiAphone://start?url=" + Uri.encode("https://app.example/act?hybridid=nb_imall") + "&suburl=/detail"));
        assertEquals("https://app.example/act?hybridid=nb_imall#/detail", page(launch(url)).hyWebView.getUrl());
    }

    @Test
    public void tabsAndBroadcasts() throws Exception {
        SimpleMainActivityV2 activity = launch();
        HyPageDriver page = page(activity);
        page.loaded();
        int checked = activity.getResources().getColor(R.color.tab_checked);

        // Clicking tab_layout_2 checks tab_test_2 and sends the page notificationType
        // setCurrentPage with page "1", the zero-based index.
        activity.findViewById(R.id.tab_layout_2).performClick();
        assertEquals(checked, tabColor(activity, R.id.tab_test_2));
        List<JSONObject> messages = page.messages();
        assertEquals("insur.onNotification", messages.get(0).getString("handlerName"));
        JSONObject data = messages.get(0).getJSONObject("data");
        assertEquals("setCurrentPage", data.getString("notificationType"));
        assertEquals("1", data.getString("page"));

        // another installed app's broadcast is not heard
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Visibility before the other package's broadcast, compared after idling to show it had no
        // effect.
        int bottom = activity.findViewById(R.id.main_bottom_layout).getVisibility();
        activity.createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("setBottomLayoutVisibility").putExtra("visibility", View.GONE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bottom, activity.findViewById(R.id.main_bottom_layout).getVisibility());
        // The app's own broadcasts: page 3 checks tab_test_4, showRedPoint 0 shows point_icon_1
        // and the bar is hidden, and the first message the page then gets carries page "3"; no
        // idle call comes before these checks.
        activity.sendBroadcast(new Intent("setCurrentPage").putExtra("page", 3));
        activity.sendBroadcast(new Intent("showRedPoint").putExtra("page", 0));
        activity.sendBroadcast(new Intent("setBottomLayoutVisibility").putExtra("visibility", View.GONE));
        activity.sendBroadcast(new Intent("updateCurrentPage"));
        messages = page.messages();
        assertEquals(checked, tabColor(activity, R.id.tab_test_4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.point_icon_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottom_layout).getVisibility());
        assertEquals("3", messages.get(0).getJSONObject("data").getString("page"));

        Context context = RuntimeEnvironment.getApplication();
        // Login takes the alias u0042 from the cookie set second for EnvUtils.SERVER_URL, and
        // logout clears it; here the alias is read through the application context.
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "a=1");
        CookieManager.getInstance().setCookie(EnvUtils.SERVER_URL, "U01=u0042");
        activity.sendBroadcast(new Intent("user_log_in"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u0042", JPushInterface.getAlias(context));
        activity.sendBroadcast(new Intent("user_log_out"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(JPushInterface.getAlias(context));

        // A back key down is expected to finish this activity and the one held in the static
        // StartActivity.instance.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(StartActivity.instance.isFinishing());
    }
}
