package com.lantalio.hy.plugin;

import android.text.TextUtils;

import com.lantalio.hy.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins of a project: action name to plugin class, read from each class's
 * {@link PluginAnnotation}. A plugin is created on its first call, once, and gets onCreate() first.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    /** action name -> plugin class */
    private final Map<String, Class<?>> handlers = new LinkedHashMap<>();
    /** plugin class -> its instance, once created */
    private final Map<Class<?>, HyPlugin> plugins = new HashMap<>();

    /**
     * Registers plugin classes by name; a class that can't be loaded or isn't an annotated HyPlugin
     * is skipped.
     */
    public synchronized void addPlugins(List<String> classNames) {
        if (classNames == null) {
            return;
        }
        for (String className : classNames) {
            addPlugin(className);
        }
    }

    public synchronized boolean addPlugin(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (Throwable e) {
            LogUtil.e(TAG, "plugin class not loaded: " + className);
            return false;
        }
        if (!HyPlugin.class.isAssignableFrom(clazz)) {
            LogUtil.e(TAG, "not a HyPlugin: " + className);
            return false;
        }
        String[] names = getActionNames(clazz);
        if (names == null) {
            LogUtil.e(TAG, "no @PluginAnnotation: " + className);
            return false;
        }
        for (String name : names) {
            name = name.trim();
            if (!TextUtils.isEmpty(name)) {
                handlers.put(name, clazz);
            }
        }
        return true;
    }

    private static String[] getActionNames(Class<?> clazz) {
        for (Method method : clazz.getMethods()) {
            PluginAnnotation annotation = method.getAnnotation(PluginAnnotation.class);
            if (annotation != null) {
                return annotation.name().split("\\|");
            }
        }
        return null;
    }

    /**
     * @return a copy of every registered action name
     */
    public synchronized List<String> getHandlerNameInfo() {
        return new ArrayList<>(handlers.keySet());
    }

    /**
     * Hands a page call to the plugin of its action.
     *
     * @return false when no plugin serves the action (or it could not be created)
     */
    public boolean receiveMessage(ContextParam param) {
        HyPlugin plugin = getPlugin(param.handlerName);
        if (plugin == null) {
            return false;
        }
        plugin.receiveJsMsg(new JSResponse(param), param.handlerName);
        return true;
    }

    private synchronized HyPlugin getPlugin(String handlerName) {
        Class<?> clazz = handlerName == null ? null : handlers.get(handlerName);
        if (clazz == null) {
            return null;
        }
        HyPlugin plugin = plugins.get(clazz);
        if (plugin == null) {
            try {
                plugin = (HyPlugin) clazz.newInstance();
            } catch (Throwable e) {
                LogUtil.e(TAG, "plugin not created: " + clazz.getName(), e);
                return null;
            }
            plugin.onCreate();
            plugins.put(clazz, plugin);
        }
        return plugin;
    }
}
