/*
 * Serves as the base for the pooled web activities: lifecycle, result, permission and navigation
 * calls are all passed on to an IHyWebBaseProcessor. The processor is obtained from
 * HyWebBaseProcessorController using a key. That key is built from the "params" URI in the launch
 * extras, or restored from "_processorKey" when the activity is recreated. The class also defines
 * the request codes and extra keys that HyActivityManager and HyMainActivity put into launch
 * intents.
 */
package com.lantalio.hy.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.platform.HyBaseActivity;
import com.lantalio.hy.util.LogUtil;

public class HyWebBaseActivity extends HyBaseActivity {

    /**
     * HyActivityManager.startActivity uses this code with startActivityForResult.
     */
    public static final int REQUEST_CODE = 520;

    public static final int DEFAULT_REQUEST_CODE = 121;

    /**
     * Extra key whose value is OPEN_TYPE_DEFAULT (0), OPEN_TYPE_BACK (1) or OPEN_TYPE_PUSH (2).
     * Launch helpers set it only when the caller has not.
     */
    public static final String OPEN_TYPE = "open_type";

    public static final int OPEN_TYPE_DEFAULT = 0;

    /**
     * 标记hy://back 打开方式
     */
    public static final int OPEN_TYPE_BACK = 1;

    /**
     * 标记hy://push 打开方式
     */
    public static final int OPEN_TYPE_PUSH = 2;

    public static final String BUNDLE_HY_DATA_KEY = "hydata";

    public static final String HY_SCHEME = ProjectManager.getInstance().getScheme() + "://hy?url=";

    private IHyWebBaseProcessor hyWebBaseProcessor;
    private String processorKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must be resolved before the processor lookup. Every other override here
        // dereferences hyWebBaseProcessor, so it must be set in onCreate before anything else.
        this.processorKey = getProcessorKey(savedInstanceState);
        this.hyWebBaseProcessor = HyWebBaseProcessorController.getInstance().getHyWebBaseProcessor(processorKey);
        this.hyWebBaseProcessor.onCreate(savedInstanceState, this);
    }

    protected String getProcessorKey(Bundle savedInstanceState) {
        Bundle extras;
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        // On recreation only the saved key is used, and it is null if none was stored.
        if (savedInstanceState != null) {
            // 从保存的状态恢复时，saveInstanceState的processorKey
            return extras.getString("_processorKey");
        }

        if (getIntent().getExtras() != null) {
            try {
                String params = extras.getString("params");
                // A launch without "params" makes Uri.parse fail on null. The exception is logged
                // and a null key is returned.
                return HyWebBaseProcessorController.buildProcessorKey(Uri.parse(params));
            } catch (Exception e) {
                LogUtil.e(e);
                return null;
            }
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.hyWebBaseProcessor.onSaveInstanceState(outState);
        // Saving the key with the processor's own state lets recreation look up the processor
        // under the same key.
        outState.putString("_processorKey", processorKey);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.hyWebBaseProcessor.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.hyWebBaseProcessor.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        this.hyWebBaseProcessor.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.hyWebBaseProcessor.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.hyWebBaseProcessor.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hyWebBaseProcessor.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.hyWebBaseProcessor.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.hyWebBaseProcessor.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Converts an intent's extras into JSON through fromBundle.
     */
    private JSONObject getJsonFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        return fromBundle(extras);
    }

    /**
     * Converts recursively, turning each nested Bundle into a nested JSONObject and putting other
     * values as they are. Example: {a=1, b={c="x"}} becomes {"a":1,"b":{"c":"x"}}. Any exception,
     * including one from a null bundle, is logged and whatever was built so far is returned.
     */
    public static JSONObject fromBundle(Bundle bundle) {
        JSONObject object = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    object.put(key, fromBundle((Bundle) value));
                } else {
                    object.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return object;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The processor sees the permission result before the superclass does.
        this.hyWebBaseProcessor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void hideSoftInput() {
        this.hyWebBaseProcessor.hideSoftInput();
    }

    /**
     * @param jsonData
     *            透传给前页面
     * @param isClose
     *            当前页面是否销毁
     */
    public void goBack(JSONObject jsonData, boolean isClose) {
        this.hyWebBaseProcessor.goBack(jsonData, isClose);
    }

    public void openFromApi(String url) {
        this.hyWebBaseProcessor.openFromApi(url);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the processor alone decides whether the page goes back, closes
        // or stays.
        this.hyWebBaseProcessor.onBackPressed();
    }

    public void onBackPressed(boolean isClose) {
        this.hyWebBaseProcessor.onBackPressed(isClose);
    }

    public HyActivityManager.ActivityItem getActivityItem() {
        return this.hyWebBaseProcessor.getActivityItem();
    }

    public void backTo(String name, String data) {
        this.hyWebBaseProcessor.backTo(name, data);
    }
}
