package com.lantalio.hy.platform;

import android.app.Activity;
import android.os.Bundle;

import com.lantalio.hy.contacts.ActivityUtils;

/**
 * Base of the framework's activities. It keeps the running activities known to ActivityUtils, so
 * that code without an activity at hand (PermissionUtils) can find the one on top.
 */
public class HyBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addToRunningActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.removeFromRunningActivity(this);
        super.onDestroy();
    }
}
