/*
 * Drives a hybrid web activity: it builds hybrid web views from a scheme or JSON, stacks them
 * through HyActivityHelper and routes back presses and results between pages and activities.
 * onCreate must run first, because it sets the activity, the helper and the activity item that
 * every other method reads. Lifecycle calls are passed to the helper or to the current view's
 * page-status listeners. Back navigation either goes back in the web view's history, pops one view
 * or finishes the activity with a result. A page that becomes current again then receives a
 * targetClosed event and an onReceiveData event.
 */
package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.util.ListenerQpUtil;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.context.IHyPageStatus;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.res.Listener.QpDownloadManager;
import com.lantalio.hy.util.BackEventHandler;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.WebViewAttributeParseUtil;
import com.lantalio.hy.util.animation.HyAnimationUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class HyWebBaseProcessorImpl implements IHyWebBaseProcessor {

    /**
     * Host activity, set in onCreate; used for views, resources, results and finishing.
     */
    private HyWebBaseActivity hyWebBaseActivity;
    /**
     * Entry registered in HyActivityManager; its id is saved in onSaveInstanceState so a recreated
     * activity can find its views again.
     */
    private HyActivityManager.ActivityItem activityItem;
    private FrameLayout browserLayout;
    /**
     * Holds the stack of HyViews; getCurrentHyView gives the top page that events are sent to.
     */
    protected HyActivityHelper helper = null;
    /**
     * Id returned by the most recent ListenerQpUtil.loadUrl call; each new page overwrites it, so
     * goBack unregisters only the latest listener.
     */
    private String listenerHybridid;
    /**
     * Bound to the Looper of the thread that builds the processor; ListenerQpUtil schedules and
     * removes page-load runnables on it.
     */
    private Handler handler = new Handler();
    private Bundle myBundle;
    /**
     * Default exit transition, replaced by the top view's own animation when goBack finishes the
     * activity.
     */
    private int exitAnimate = HyAnimationUtil.getInstance().slideOutRight();
    private BackEventHandler backEventHandler = new BackEventHandler();
    @Override
    public void onCreate(Bundle savedInstanceState, HyWebBaseActivity hyWebBaseActivity) {
        this.hyWebBaseActivity = hyWebBaseActivity;
        this.hyWebBaseActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.i("TEST", "ActivityName=" + this.getClass().getName());
        hyWebBaseActivity.setContentView(getLayoutResourceId());
        browserLayout = (FrameLayout) hyWebBaseActivity.findViewById(R.id.atom_browser_layout);
        helper = new HyActivityHelper(browserLayout, hyWebBaseActivity);
        // Saved state takes priority over the launch intent, so a recreated activity sees its
        // stored "_id" rather than the original "params".
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = hyWebBaseActivity.getIntent().getExtras();
        }

        // 第一次进来
        if (bundle == null) {
            bundle = new Bundle();
        }

        // 通过Activity弹出
        String activityId = bundle.getString("_id");
        // A non-empty "_id" can only come from onSaveInstanceState, so this branch rebuilds an
        // existing entry instead of opening a new page.
        if (!TextUtils.isEmpty(activityId)) {
        	// 这个activity是重新启动的。根据id，找到对应的activityItem.不在栈中，就直接结束
        	activityItem = HyActivityManager.getInstance().getActivityItem(activityId);
            if (activityItem != null) {
                activityItem.isPause = false;
                activityItem.activity = hyWebBaseActivity;// 设置新的回收的activity
                // Rebuilds every saved web view into this new activity instance, because the old
                // instance's views went away with it.
                restoreWebviews(activityItem.hyWebViews);
            } else {
            	// 栈中没有需要恢复的id，结束
                this.hyWebBaseActivity.finish();
            }
        } else {
            activityItem = new HyActivityManager.ActivityItem();
            activityItem.activity = hyWebBaseActivity;
            //直接添加到栈顶
            HyActivityManager.getInstance().addActivityItem(activityItem);
            // 通过sheme调用webview
            String params = bundle.getString("params");
            // A new activity with no "params" has nothing to show and finishes at once; the item
            // is still on the manager's stack until onDestroy removes it.
            if (!TextUtils.isEmpty(params)) {
                openFromActivity(params);
                dealOpenType(bundle);
            } else {
                this.hyWebBaseActivity.finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the entry paused so it stays resolvable by id while the activity is recreated.
        activityItem.isPause = true;
        outState.putString("_id", activityItem.id);
    }

    private void restoreWebviews(LinkedList<HyWebViewInfo> infos) {
        // The infos are copied first because the list is cleared before the loop, and the loop
        // still has to read each saved entry.
        LinkedList<HyWebViewInfo> temp = new LinkedList<HyWebViewInfo>();
        temp.addAll(infos);
        int count = temp.size();
        infos.clear();
        for (int i = 0; i < count; i++) {
            HyView hyView = new HyView(hyWebBaseActivity);
            HyWebViewInfo info = hyView.getWebViewInfo();
            // Each saved entry's values are copied into the new view's own info, then parsed and
            // loaded, which restores the page URL and settings.
            temp.get(i).copyTo(info);
            hyView.parseWebViewInfo();
            hyView.loadUrl();
            helper.add(hyView);
        }
    }

    /**
     * 相同activity传入，需要处理
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // The current page's listeners get the intent before any back-to handling changes which
        // view is current.
        sendHyViewIntent(intent);
        dealOpenType(bundle);
    }

    private void sendHyViewIntent(Intent intent) {
        HyView currentHyView = helper.getCurrentHyView();
        if (currentHyView != null) {
            Set<IHyPageStatus> hyPageStatusSet = currentHyView.getHyLoadingView().getHyIWebView().getHyPageStatusSet();
            for (IHyPageStatus hyPageStatus : hyPageStatusSet) {
                hyPageStatus.onNewIntent(intent);
            }
        }
    }

    private void dealOpenType(Bundle bundle) {
        // Only OPEN_TYPE_BACK has an action; any other type, including the default, does nothing.
        int type = bundle.getInt(HyWebBaseActivity.OPEN_TYPE, HyWebBaseActivity.OPEN_TYPE_DEFAULT);
        switch (type) {
            case HyWebBaseActivity.OPEN_TYPE_BACK:
                // "name" is required and "hydata" is optional, so a back request without data
                // passes null and the target page gets onReceiveData with null.
                if (bundle.containsKey("name")) {
                    String hydata = null;
                    if (bundle.containsKey("hydata")) {
                        hydata = bundle.getString("hydata");
                    }
                    backTo(bundle.getString("name"), hydata);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        helper.destroy();
        HyActivityManager.getInstance().removeActivityItem(activityItem);
    }

    @Override
    public void onStart() {
    	
        // Cookies are synced before the pages are told they are shown, so reloads or requests made
        // in those callbacks see the current cookies.
        HyWebSynCookieUtil.synCookie();
        try {
            activityItem.isPause = false;
            // Before-show is always sent before show; an exception in either is printed and not
            // passed on to the activity.
            helper.notifyBeforeShow();
            helper.notifyShow();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        try {

            // Mirrors onStart: before-hide then hide, and exceptions are swallowed.
            helper.notifyBeforeHide();
            helper.notifyHide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HyView currentHyView = helper.getCurrentHyView();
        if (currentHyView != null) {
            currentHyView.onActivityResult(requestCode, resultCode, data);
        }
        // DEFAULT_REQUEST_CODE is the request code used by startNewActivity. The extras of the
        // returned intent become JSON and are delivered to the current page.
        if (HyWebBaseActivity.DEFAULT_REQUEST_CODE == requestCode && data != null) {
            targetClosed(getJsonFromIntent(data.getExtras()));
        }
    }

    /**
     * Converts a Bundle to JSON, turning nested Bundles into nested objects recursively, e.g.
     * {a=1, b=Bundle{c=x}} becomes {"a":1,"b":{"c":"x"}}.
     */
    public static JSONObject getJsonFromIntent(Bundle extras) {
        JSONObject result = new JSONObject();
        try {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object item = extras.get(key);
                if (item instanceof Bundle) {
                    result.put(key, getJsonFromIntent((Bundle) item));
                } else {
                    result.put(key, item);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HyView currentHyView = helper.getCurrentHyView();
        if (currentHyView != null) {
            // Null entries in the listener set are skipped here, unlike sendHyViewIntent.
            Set<IHyPageStatus> hyPageStatusSet = currentHyView.getHyLoadingView().getHyIWebView().getHyPageStatusSet();
            for (IHyPageStatus hyPageStatus : hyPageStatusSet) {
                if (hyPageStatus != null) {
                    hyPageStatus.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Carries the needBackHistory flag into goBack when BackEventHandler decides the back press
     * may proceed; no data is passed, so a finish from this path gives RESULT_CANCELED.
     */
    class BackEventResult implements BackEventHandler.Result {
        private boolean flag = false;

        public BackEventResult(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void back() {
            goBack(null, flag);
        }
    }

    @Override
    public void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) hyWebBaseActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus; the NullPointerException is caught
            // and ignored, so hiding the keyboard is best effort.
            imm.hideSoftInputFromWindow(hyWebBaseActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    @Override
    public void goBack(JSONObject obj, boolean needBackHistory) {
        LogUtil.i("TEST", "onBackPressed goBack");
        LogUtil.i("TEST", "onBackPressed goBack time=" + System.currentTimeMillis());
        hideSoftInput();
        HyView current = helper.getCurrentHyView();
        // History navigation inside the web view wins only when requested and possible; otherwise
        // a whole HyView is closed.
        if(needBackHistory && current != null && current.canGoBack())
        {
        	HyLoadingWebView hyLoadingWebView = current.getHyLoadingView();
        	if(hyLoadingWebView != null)
        	{
        		hyLoadingWebView.goBack();
        	}
        }else
        {
        	if (current != null) {
        		// Pending load runnables for the closing page are removed so they cannot fire
        		// after it is gone.
        		ListenerQpUtil.removeLoadRunnable(handler, current.getUrl());
            }
        	//在此注销监听器
        	QpDownloadManager.getInstance().unRegisterQpDownloadListener(listenerHybridid);
            // helper.back returning false means no view was popped, so the activity itself
            // finishes and hands its result to the caller.
            if (!helper.back()) {
                HyView top = helper.getCurrentHyView();
                if (top != null) {
                    Intent resultIntent = new Intent();
                    if (obj != null) {
                        // Values map to extras by type: Integer to int, String as is, BigDecimal
                        // to double, Boolean as is, null as a null String, anything else via
                        // toString(). For example, {"n":1.5} gives the double extra n=1.5.
                        for (Map.Entry<String, Object> entry : obj.entrySet()) {
                            // A null value is treated as String and stored as a null String extra
                            // rather than reaching toString below.
                            Class cls = entry.getValue() == null ? String.class : entry.getValue().getClass();
                            if (cls == Integer.class) {
                                resultIntent.putExtra(entry.getKey(), ((Integer) entry.getValue()).intValue());
                                LogUtil.e("hy.result", "---------" + entry.getKey() + ":" + entry.getValue());
                            } else if (cls == String.class) {
                                resultIntent.putExtra(entry.getKey(), (String) entry.getValue());
                                LogUtil.e("hy.result", "---------" + entry.getKey() + ":" + entry.getValue());
                            } else if (cls == BigDecimal.class) {
                                resultIntent.putExtra(entry.getKey(), ((BigDecimal) entry.getValue()).doubleValue());
                                LogUtil.e("hy.result", "---------" + entry.getKey() + ":" + entry.getValue());
                            } else if (cls == Boolean.class) {
                                resultIntent.putExtra(entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
                                LogUtil.e("hy.result", "---------" + entry.getKey() + ":" + entry.getValue());
                            } else {
                                resultIntent.putExtra(entry.getKey(), entry.getValue().toString());
                                LogUtil.e("hy.result", "---------" + entry.getKey() + ":" + entry.getValue());
                            }
                        }
                        // The whole object is also sent as a "hydata" JSON string so the receiver
                        // can read nested values that the flat extras reduce to text.
                        resultIntent.putExtra("hydata", obj.toJSONString());
                        LogUtil.e("hy.result", "---------hydata:" + obj.toJSONString());
                    }
                    // The result intent is set even when obj is null, but then carries no extras
                    // and RESULT_CANCELED.
                    hyWebBaseActivity.setResult(obj == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, resultIntent);
                    exitAnimate = top.getExitAnimate();
                }
                hyWebBaseActivity.finish();
                // Called after finish so the exit animation replaces the default transition; 0
                // means no enter animation for the activity underneath.
                hyWebBaseActivity.overridePendingTransition(0, exitAnimate);
            } else {
                // A view was popped, so the page now on top is told its child closed and gets the
                // returned data.
                targetClosed(obj);
            }
        }

    }

    private void targetClosed(JSONObject obj) {
        HyView current = helper.getCurrentHyView();
        if (current != null) {
            // The two events go out in this order: first the bare close notice, then the data,
            // which may be null.
            current.sendTo(current.getHyLoadingView().getHyIWebView(), "webview.targetClosed", null);
            current.sendTo(current.getHyLoadingView().getHyIWebView(), "webview.onReceiveData", obj);
        }
    }

    private void openFromActivity(String src) {
        HyView view = new HyView(hyWebBaseActivity);
        HyWebViewInfo detail = view.getWebViewInfo();
        // Frame type 1 is set before parsing so the parse can override it if the scheme carries
        // its own value.
        detail.setFrameType(1);
        WebViewAttributeParseUtil.parseHyScheme(detail, src);
        view.parseWebViewInfo();
        // The first page of an activity is added without animation; openFromApi adds later pages
        // with animation.
        helper.setAnimationable(false);
		// The medium animation duration is passed to ListenerQpUtil.loadUrl, so page loading is
		// timed against the view's entry animation.
		int durationTime = hyWebBaseActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
		helper.add(view);
        //新增监听
		listenerHybridid = ListenerQpUtil.loadUrl(detail.getUrl(), handler, view, durationTime);
        // Only pages opened through the scheme set the activity orientation; pages opened from the
        // API are only checked against it in isNeedOpenNewActivity.
        handlerScreenOrientation(detail);
    }

    @Override
    public void openFromApi(String json) {

        try{
            JSONObject param = JSON.parseObject(json);
            // Any exception while parsing or deciding is printed and the page is then opened in
            // this activity, just as when no new activity is needed.
            if(isNeedOpenNewActivity(param)){
                startNewActivity(param);
                return;// 重新开启，直接返回
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        HyView view = new HyView(hyWebBaseActivity);
        HyWebViewInfo detail = view.getWebViewInfo();
        detail.setFrameType(1);
        WebViewAttributeParseUtil.parseWebViewAttributeJson(detail, json);
        view.parseWebViewInfo();
        helper.setAnimationable(true);
        int durationTime = hyWebBaseActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        helper.add(view);
        //新增监听
        listenerHybridid = ListenerQpUtil.loadUrl(detail.getUrl(), handler, view, durationTime);
    }

    @Override
    public HyActivityManager.ActivityItem getActivityItem() {
        return activityItem;
    }

    // 用scheme重新打开一个activity，其余参数拼接在url之后
    private void startNewActivity(JSONObject param) throws UnsupportedEncodingException {
        // "url" is removed before the loop so it is not appended twice; e.g. {"url":"a
        // b","type":"x"} gives HY_SCHEME + "a+b" + "&type=x".
        String pageUrl = param.getString("url");
        param.remove("url");
        StringBuilder url = new StringBuilder(HyWebBaseActivity.HY_SCHEME);
        url.append(URLEncoder.encode(pageUrl));
        for (String key : param.keySet()) {
            url.append("&");
            url.append(key);
            url.append("=");
            url.append(URLEncoder.encode(String.valueOf(param.getString(key))));
        }
        // Using DEFAULT_REQUEST_CODE makes onActivityResult pass the new activity's returned
        // extras to the current page.
        SchemeDispatcher.sendSchemeForResult(hyWebBaseActivity, url.toString(), HyWebBaseActivity.DEFAULT_REQUEST_CODE);
    }

    // 如果为true，说明这个页面应该重新打开
    private boolean isNeedOpenNewActivity(JSONObject param) {
        String type = param.getString("type");
        String orientation = param.getString("orientation");
        int newOrientation = getOrientation(type, orientation);
        // 判断是否需要重开
        boolean isNew = false;

        // Because getOrientation always returns the same value, this comparison never differs, and
        // the answer rests on isCustomActivity alone.
        if(getOrientation(helper.getCurrentHyView().getWebViewInfo()) != newOrientation){
            isNew = true;
        }

        boolean isCustomActivity = HyActivityManager.getInstance().isCustomActivity(hyWebBaseActivity.getClass());

        return isNew || isCustomActivity;
    }

    private void handlerScreenOrientation(HyWebViewInfo detail){

        int orientation = getOrientation(detail);
        // Only a changed value is applied, so the request is skipped when it would set the
        // orientation already in place.
        if (hyWebBaseActivity.getRequestedOrientation() != orientation) {
            hyWebBaseActivity.setRequestedOrientation(orientation);
        }
    }

    private int getOrientation(HyWebViewInfo hyWebViewInfo){
        return getOrientation(hyWebViewInfo.getNavibarType(), hyWebViewInfo.getOrientation());
    }

    // 始终竖屏
    private int getOrientation(String type, String orientationString){
        return 1;
    }

    private boolean isADBrowser(String url) {
        return HyWebViewInfo.isADBrowser(url);
    }

    @Override
    public void onBackPressed() {
        onBackPressed(true);
    }

    @Override
    public void onBackPressed(boolean needBackHistory) {
        LogUtil.i("TEST", "onBackPressed");
        LogUtil.i("TEST", "onBackPressed time=" + System.currentTimeMillis());
        HyView current = helper.getCurrentHyView();
        // BackEventHandler gets the current web view first and calls BackEventResult.back only if
        // the back press should continue.
        backEventHandler.handle(current.getHyLoadingView().getHyIWebView(), new BackEventResult(needBackHistory));
    }

    @Override
    public void backTo(String name, String data) {
        // Pops views until the named page is on top, then delivers the data; empty data is sent as
        // null rather than parsed.
        helper.backTo(name);
        targetClosed(!TextUtils.isEmpty(data) ? JSON.parseObject(data) : null);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.atom_browser_webactivity_layout;
    }

}
