package com.lantalio.hy.plugin;

/**
 * A native plugin that pages call through the bridge. Its receiveJsMsg carries a
 * {@link PluginAnnotation} naming the actions it serves; it needs a public no-arg constructor.
 */
public interface HyPlugin {

    /**
     * @param response   the call: its ContextParam, and the way to answer it
     * @param actionName the action the page called, one of the annotation's names
     */
    void receiveJsMsg(JSResponse response, String actionName);

    /**
     * Called once, before the first receiveJsMsg.
     */
    void onCreate();

    void onDestory();
}
