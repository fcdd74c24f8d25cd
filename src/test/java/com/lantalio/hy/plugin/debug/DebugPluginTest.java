/*
 * Checks the debug.log bridge call. In a debug environment it shows the message as a toast,
 * records a timestamped line for the debug info screen and sends no answer. A release environment
 * refuses it with errcode -1.
 */
package com.lantalio.hy.plugin.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantalio.hy.debug.fragment.DebugInfoActivity;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugPluginTest {

    @Test
    public void debugLogShowsTheMessageAndListsIt() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        String id = page.send("debug.log", "{\"message\":\"page says hi\"}");
        // Runs pending main-thread work, so the toast and the log line exist before the asserts.
        HyPageDriver.idle(0);
        assertEquals("page says hi", ShadowToast.getTextOfLatestToast());
        // The line is expected as two-digit hours, minutes and seconds, a pipe, then the message.
        assertEquals(true, DebugInfoActivity.getLines().get(0).matches("\\d\\d:\\d\\d:\\d\\d \\| page says hi"));
        assertNull(page.answerNow(id));
    }

    @Test
    public void debugLogIsRefusedInRelease() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        final IHyEnv env = HyEnvManager.getInstance().getHyEnv();
        // The dynamic proxy forwards every IHyEnv method to the real environment except isRelease,
        // which reports true. The finally block puts the original back, so later tests keep a
        // debug environment.
        HyEnvManager.getInstance().setHyEnv((IHyEnv) java.lang.reflect.Proxy.newProxyInstance(
                IHyEnv.class.getClassLoader(), new Class[]{IHyEnv.class}, (proxy, method, args) ->
                        "isRelease".equals(method.getName()) ? Boolean.TRUE : method.invoke(env, args)));
        try {
            assertEquals(-1, page.call("debug.log", "{\"message\":\"x\"}").getIntValue("errcode"));
        } finally {
            HyEnvManager.getInstance().setHyEnv(env);
        }
    }
}
