/*
 * Plugin base whose receiveJsMsg, onCreate and onDestory do nothing, so a subclass overrides only
 * the calls it handles.
 */
package com.lantalio.hy.contacts;

import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;

public class NBBasePlugin implements HyPlugin {
    @Override
    public void receiveJsMsg(JSResponse response, String action) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
