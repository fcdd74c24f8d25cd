package com.lantalio.hy.context;

import android.content.Intent;

/**
 * The page container: receives the page actions that no plugin handles (navigation, webview.*,
 * option menu, loading view).
 */
public interface PluginHandler {

    void receive(String action, Object data);

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
