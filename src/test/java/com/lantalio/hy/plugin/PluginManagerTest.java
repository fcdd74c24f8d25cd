/*
 * Registers plugin classes by name with PluginManager and checks how handler names are parsed,
 * that an unknown class is skipped, that plugins are created lazily, and that messages are
 * dispatched by handler name. RecordingPlugin logs its construction, its onCreate and each call
 * into the shared EVENTS list so the test can assert the order.
 */
package com.lantalio.hy.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * Static and not cleared between tests. The single test here expects it to start empty.
     */
    static final List<String> EVENTS = new ArrayList<>();

    public static class RecordingPlugin implements HyPlugin {
        public RecordingPlugin() {
            EVENTS.add("new");
        }

        /**
         * One annotation lists two handler names separated by "|". The test expects both to be
         * registered with the surrounding spaces removed.
         */
        @PluginAnnotation(name = "test.first | test.second")
        @Override
        public void receiveJsMsg(JSResponse response, String actionName) {
            EVENTS.add(actionName + ":" + response.getContextParam().data.getString("v"));
        }

        @Override
        public void onCreate() {
            EVENTS.add("onCreate");
        }

        @Override
        public void onDestory() {
        }
    }

    private static ContextParam call(String handlerName, String v) {
        ContextParam param = new ContextParam();
        param.handlerName = handlerName;
        param.data = new JSONObject();
        param.data.put("v", v);
        return param;
    }

    @Test
    public void registersTrimmedNamesAndCreatesEachPluginOnceBeforeItsFirstCall() {
        PluginManager manager = new PluginManager();
        // The first class name does not exist. addPlugins must skip it and still register the
        // second.
        manager.addPlugins(Arrays.asList("com.lantalio.hy.plugin.NoSuchPlugin", RecordingPlugin.class.getName()));
        List<String> names = manager.getHandlerNameInfo();
        assertEquals(Arrays.asList("test.first", "test.second"), names);
        // Clearing the returned list leaves the manager with both names, so getHandlerNameInfo
        // hands out a copy.
        names.clear();
        assertEquals(2, manager.getHandlerNameInfo().size());

        assertTrue(manager.receiveMessage(call("test.second", "a")));
        assertTrue(manager.receiveMessage(call("test.first", "b")));
        // An unregistered name returns false and adds nothing to EVENTS.
        assertFalse(manager.receiveMessage(call("test.third", "c")));
        // The plugin is constructed and onCreate runs once, on the first call and before it is
        // handled. The second call reuses the same instance.
        assertEquals(Arrays.asList("new", "onCreate", "test.second:a", "test.first:b"), EVENTS);
    }
}
