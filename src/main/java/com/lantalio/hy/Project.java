/*
 * Builds a PluginManager from the plugin class names given at construction and hands it to this
 * project's Bridge, so every page of the project reaches the same plugins. Web views are kept in a
 * copy-on-write list with no nulls and no repeats, and getHyWebViews hands out a snapshot copy.
 */
package com.lantalio.hy;

import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.bridge.IBridge;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pages of one hybrid id: their bridge, their plugins and their web views.
 */
public class Project {

    private final PluginManager pluginManager;
    private final IBridge bridge;
    private final List<IHyWebView> hyWebViews = new CopyOnWriteArrayList<>();

    /**
     * The list is read only here; plugins added later reach this project through getPluginManager.
     */
    public Project(List<String> pluginClassNames) {
        this.pluginManager = new PluginManager();
        pluginManager.addPlugins(pluginClassNames);
        this.bridge = new Bridge(pluginManager);
    }

    public IBridge getBridge() {
        return bridge;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void addHyWebView(IHyWebView hyWebView) {
        if (hyWebView != null && !hyWebViews.contains(hyWebView)) {
            hyWebViews.add(hyWebView);
        }
    }

    public void removeHyWebView(IHyWebView hyWebView) {
        hyWebViews.remove(hyWebView);
    }

    public List<IHyWebView> getHyWebViews() {
        return new ArrayList<>(hyWebViews);
    }
}
