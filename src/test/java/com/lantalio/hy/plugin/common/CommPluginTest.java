/*
 * Calls common bridge actions on opened pages and checks their answers or side effects. checkJsApi
 * depends on the page's host, openLocation on which map packages are installed, the clipboard
 * actions on what was set, and getIDs on GlobalEnv. Packages are added through the shadow
 * PackageManager, and started activities are read back from the shadow application.
 */
package com.lantalio.hy.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommPluginTest {

    /**
     * The names mix an API allowed on the first host, one allowed on both hosts, one reported
     * unusable on both, and a name no plugin handles.
     */
    private static final String NAMES = "{\"jsApiList\":[\"uploadImage\",\"tool.setClipboard\",\"getIDs\",\"no.such\"]}";

    @Test
    public void checkJsApiAnswersFromTheHostsAllowList() {
        JSONObject known = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall")
                .call("checkJsApi", NAMES).getJSONObject("data");
        assertTrue(known.getBoolean("uploadImage"));
        assertTrue(known.getBoolean("tool.setClipboard"));
        assertFalse(known.getBoolean("getIDs"));
        assertFalse(known.getBoolean("no.such"));

        // On another host the same names give different answers: uploadImage turns false while
        // tool.setClipboard stays true.
        JSONObject other = HyPageDriver.open("https://other.example/i.html?hybridid=nb_imall")
                .call("checkJsApi", NAMES).getJSONObject("data");
        assertFalse(other.getBoolean("uploadImage"));
        assertTrue(other.getBoolean("tool.setClipboard"));
        assertFalse(other.getBoolean("getIDs"));
    }

    @Test
    public void openLocationPrefersBaiduThenTencentThenGeo() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        // The coordinates are strings and appear in the started uri exactly as given.
        String place = "{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"name\":\"Gate\",\"address\":\"Road\"}";

        assertTrue(page.call("openLocation", place).getBooleanValue("ret"));
        // With neither map package installed, a geo: uri carrying the coordinates and the name is
        // started.
        assertEquals("geo:0,0?q=39.9,116.4(Gate)", nextStarted().getDataString());

        // With one map package present, that app's own scheme is used and the address is added.
        install("com.tencent.map");
        page.call("openLocation", place);
        assertEquals("qqmap://map/marker?marker=coord:39.9,116.4;title:Gate;addr:Road", nextStarted().getDataString());

        // With both present, the package installed second wins over the first.
        install("com.baidu.BaiduMap");
        page.call("openLocation", place);
        assertEquals("baidumap://map/marker?location=39.9,116.4&title=Gate&content=Road&traffic=on",
                nextStarted().getDataString());
    }

    @Test
    public void clipboardKeepsTheTextAndRefusesAnEmptyCall() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        assertTrue(page.call("tool.setClipboard", "{\"content\":\"copied text\"}").getBooleanValue("ret"));
        assertEquals("copied text", page.call("tool.getClipboard", "{}").getJSONObject("data").getString("content"));
        // Setting the clipboard with no content answers errcode 10004.
        assertEquals(10004, page.call("tool.setClipboard", "{}").getIntValue("errcode"));
    }

    @Test
    public void getIDsAnswersTheAppsIds() {
        JSONObject ids = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall")
                .call("getIDs", "{}").getJSONObject("data");
        GlobalEnv env = GlobalEnv.getInstance();
        // Each id in the answer must match the matching GlobalEnv value.
        assertEquals(env.getVid(), ids.getString("vid"));
        assertEquals(env.getCid(), ids.getString("cid"));
        assertEquals(env.getGid(), ids.getString("gid"));
        assertEquals(env.getPid(), ids.getString("pid"));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Registers a package with only its name set.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
