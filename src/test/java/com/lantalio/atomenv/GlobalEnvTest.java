/*
 * Robolectric tests of how GlobalEnv picks its ids and user data. In the debug (DEV) environment,
 * values stored in DevelopSetting take the place of the release ones; with a release IHyEnv
 * installed, the stored values are ignored. setUp nulls the DevelopSetting singleton, so each test
 * gets a fresh one.
 */
package com.lantalio.atomenv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atomenv.env.debug.DevelopSetting;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.env.IHyEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalEnvTest {

    @Before
    public void setUp() throws Exception {
        // DevelopSetting is a process singleton holding the storage of an earlier test's app
        Field f = DevelopSetting.class.getDeclaredField("instance");
        // The field is private; after it is nulled, the next getInstance() builds a new
        // DevelopSetting.
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void outsideReleaseIdsComeFromDevelopSettingWithReleaseFallback() {
        GlobalEnv env = GlobalEnv.getInstance();
        DevelopSetting setting = DevelopSetting.getInstance();
        assertEquals(DeployType.DEV, env.getDeployType());
        assertTrue(EnvUtils.isDebugMode());

        // nothing stored: the release values (package version code, CHANNEL meta-data)
        assertEquals("11", env.getVid());
        assertEquals("dev", env.getCid());
        assertEquals("715CAA06-9A8B-72A8-4BCA-FEA2C963A42B", env.getGid());

        setting.setVid("2001");
        // An empty stored cid is not returned as empty: the expected cid becomes "beta", neither
        // the empty string nor the release "dev".
        setting.setCid("");
        setting.setPid("p7");
        setting.setGid("G1");
        assertEquals("2001", env.getVid());
        assertEquals("beta", env.getCid());
        assertEquals("p7", env.getPid());
        assertEquals("G1", env.getGid());

        // The phone and user name set in DevelopSetting appear in the user JSON when it is read
        // back, while userid, which is not overridden, keeps the stored "7".
        env.putUserResultJson("{\"data\":{\"user\":{\"uname\":\"a\",\"userid\":\"7\"}}}");
        setting.setPhone("13900000000");
        setting.setUserName("b");
        JSONObject user = JSON.parseObject(env.getUserResultJson()).getJSONObject("data").getJSONObject("user");
        assertEquals("13900000000", user.getString("phone"));
        assertEquals("b", user.getString("uname"));
        assertEquals("7", user.getString("userid"));
    }

    @Test
    public void inReleaseIdsAreThePackagesAndSettingsAreIgnored() {
        IHyEnv appEnv = HyEnvManager.getInstance().getHyEnv();
        // Installing an IHyEnv whose isRelease() is true switches GlobalEnv to OPS and turns debug
        // mode off. The finally block puts the app's env back so later tests run in the debug
        // environment again.
        HyEnvManager.getInstance().setHyEnv(new IHyEnv() {
            public String getScheme() { return "s"; }
            public boolean isRelease() { return true; }
            public String getAtomVersion() { return null; }
            public boolean isDev() { return false; }
            public boolean isBeta() { return false; }
            public String getVersionCode() { return "11"; }
            public String getVersionName() { return "1.1.0"; }
        });
        try {
            // The vid is stored before GlobalEnv is read, so the assertions below show that the
            // release value "11" wins over "2001".
            DevelopSetting.getInstance().setVid("2001");
            GlobalEnv env = GlobalEnv.getInstance();
            assertEquals(DeployType.OPS, env.getDeployType());
            assertFalse(EnvUtils.isDebugMode());
            assertEquals("11", env.getVid());
            assertEquals("C1018", env.getCid());
        } finally {
            HyEnvManager.getInstance().setHyEnv(appEnv);
        }
    }
}
