/*
 * Class names go into a static list shared by all managers. Each manager loads them lazily, once,
 * on its first message, into a map from handler name to plugin instance and method. receiveMessge
 * looks up the handler name and invokes the method through reflection. A manager never sees
 * plugins added after it has built its map. Failures to load or run a plugin are logged. When the
 * request carries a bridge, an unknown name or a failed run is answered to the page as an error
 * with code -1.
 */
package com.lantalio.qav.webview;

import com.lantalio.qav.module.logger.Timber;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the pages' requests to the plugins. A plugin is a class with a public no-arg constructor;
 * each of its public methods taking one ContextParam handles the handler name that is the
 * method's name.
 */
public class PluginManager {

    /**
     * Guarded by the class lock. Duplicate names are skipped, so each class is instantiated at
     * most once per manager.
     */
    private static final List<String> globalPlugins = new ArrayList<String>();

    /**
     * Each value is {plugin instance, Method}; the map stays null until the first lookup.
     */
    private Map<String, Object[]> handlers;

    public static synchronized void addGlobalPlugins(List<String> classNames) {
        for (String name : classNames) {
            if (!globalPlugins.contains(name)) {
                globalPlugins.add(name);
            }
        }
    }

    /**
     * Answers with a failure when no plugin handles param.handlerName.
     */
    public void receiveMessge(ContextParam param) {
        Object[] handler = getHandlers().get(param.handlerName);
        if (handler == null) {
            Timber.i("no plugin for %s", param.handlerName);
            if (param.bridge != null) {
                param.bridge.response(param.id, false, -1, "no handler " + param.handlerName, null, param.hyView);
            }
            return;
        }
        try {
            ((Method) handler[1]).invoke(handler[0], param);
        } catch (Throwable e) {
            Timber.e(e, "plugin %s failed", param.handlerName);
            if (param.bridge != null) {
                param.bridge.response(param.id, false, -1, String.valueOf(e), null, param.hyView);
            }
        }
    }

    private synchronized Map<String, Object[]> getHandlers() {
        if (handlers == null) {
            handlers = new HashMap<String, Object[]>();
            List<String> names;
            // The list is copied under the class lock, so addGlobalPlugins can run while this
            // manager loads its plugins.
            synchronized (PluginManager.class) {
                names = new ArrayList<String>(globalPlugins);
            }
            for (String name : names) {
                try {
                    Class<?> clazz = Class.forName(name);
                    // Needs a public no-arg constructor; a class without one fails here and is
                    // skipped.
                    Object plugin = clazz.newInstance();
                    for (Method method : clazz.getDeclaredMethods()) {
                        Class<?>[] types = method.getParameterTypes();
                        if (Modifier.isPublic(method.getModifiers()) && types.length == 1 && types[0] == ContextParam.class) {
                            // A later method with the same name, in this plugin or another,
                            // replaces the earlier entry.
                            handlers.put(method.getName(), new Object[]{plugin, method});
                        }
                    }
                } catch (Throwable e) {
                    // A plugin that fails to load is skipped; the others still load.
                    Timber.e(e, "load plugin %s failed", name);
                }
            }
        }
        return handlers;
    }
}
