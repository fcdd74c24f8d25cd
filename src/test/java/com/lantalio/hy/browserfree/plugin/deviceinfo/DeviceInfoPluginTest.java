/*
 * Drives the device-info bridge call through a page opened on a hybrid URL. A call with empty
 * params must answer the device model, OS release and app version with no offline-package fields.
 * A call naming a hybridId must add that package's version and info. The package is registered
 * first so the second call can find it.
 */
package com.lantalio.hy.browserfree.plugin.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {

    @Test
    public void getDeviceInfoAnswersTheDeviceAppAndOfflinePackage() {
        // Registers offline package "nb_imall" with version "42"; the second call below reads
        // these back as qpVersion and qpInfo.
        HybridManager.getInstance().addHybridInfo(new HybridInfo("nb_imall", "42", "https://app.example/"));
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");

        // Empty params name no package, so the answer carries only device and app fields, and the
        // qpVersion key is absent.
        JSONObject plain = page.call("native.getDeviceInfo", "{}").getJSONObject("data");
        assertEquals(Build.MODEL, plain.getString("model"));
        assertEquals(Build.VERSION.RELEASE, plain.getString("osVersion"));
        assertEquals("1.1.0", plain.getString("versionName"));
        assertEquals(11, plain.getIntValue("versionCode"));
        assertFalse(plain.containsKey("qpVersion"));

        // Passing hybridId "nb_imall" selects the package registered above, so the answer gains
        // qpVersion "42" and a qpInfo object with the same hybridId.
        JSONObject withPackage = page.call("native.getDeviceInfo", "{\"hybridId\":\"nb_imall\"}").getJSONObject("data");
        assertEquals("42", withPackage.getString("qpVersion"));
        assertEquals("nb_imall", withPackage.getJSONObject("qpInfo").getString("hybridId"));
    }
}
