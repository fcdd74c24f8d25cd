/*
 * Declares the contract for a processor that handles a hybrid web activity: it mirrors the
 * Activity lifecycle and result callbacks and adds page actions for opening from JSON, going back
 * with optional result data and returning to a named page.
 */
package com.lantalio.hy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;

import com.alibaba.fastjson.JSONObject;

public interface IHyWebBaseProcessor {
    void onCreate(Bundle savedInstanceState, HyWebBaseActivity hyWebBaseActivity);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onDestroy();

    void hideSoftInput();

    void onResume();

    void onNewIntent(Intent intent);

    void onBackPressed();

    /**
     * needBackHistory chooses whether web view history is used before whole pages are closed.
     */
    void onBackPressed(boolean needBackHistory);

    void onPause();

    void openFromApi(String json);

    HyActivityManager.ActivityItem getActivityItem();

    void backTo(String name, String hyData);

    @LayoutRes
    int getLayoutResourceId();
    
    /**
     * A non-null obj is returned as the result data; null means no data is sent.
     */
    void goBack(JSONObject obj, boolean needBackHistory);
}
