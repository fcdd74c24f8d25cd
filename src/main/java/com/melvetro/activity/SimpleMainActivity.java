/*
 * Hosts one hybrid web view under a native four-tab bottom bar and keeps the two in sync. onCreate
 * builds the tabs, the loading and error views, and an in-app broadcast receiver, picks the start
 * URL from the first-login preference and intent extras, then loads it. Tab taps and
 * "setCurrentPage" broadcasts move native focus through setFocus, and sendBroadcastToFe tells the
 * web front end which tab is current. The loadJs flag makes onPageStopped send that tab
 * notification at most once until a reload resets it. The first-login preference is cleared once
 * the login or address route finishes loading.
 */
package com.melvetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melvetro.cooperation.R;
import com.melvetro.log.CLog;
import com.melvetro.utils.CooperationUtils;
import com.lantalio.hy.browser.view.xiaobeiHyView;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.HyUtils;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.WebViewState;
import com.lantalio.hy.platform.HyBaseActivity;

import java.util.ArrayList;

public class SimpleMainActivity extends HyBaseActivity {

    /**
     * Tab holders and both drawable lists are parallel: index i (0..3) refers to the same tab in
     * each.
     */
    private ArrayList<TabView> tabList = new ArrayList<>();
    private ArrayList<Drawable> drawablesCheckedList = new ArrayList<>();
    private ArrayList<Drawable> drawablesUnCheckedList = new ArrayList<>();
    private LinearLayout bottomLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout netWorkFailedLayout;
    private xiaobeiHyView webView;
    /**
     * Bounds every tab index check; it stays 0 until initTabLayout runs, so earlier setFocus,
     * sendBroadcastToFe or showRedPoint calls do nothing.
     */
    private int tabListSize;
    private AnimationDrawable animationDrawable;
    private Context context;

    //native当前页面
    private int nativeCurrentPage = 0;
    /**
     * Chosen by initURL; callbacks log and toast this value rather than the URL they receive.
     */
    private String mUrl = null;
    private SharedPreferences sharedPreferences;
    /**
     * True means the initial tab notification is no longer needed: it was sent, the intent already
     * chose a page or URL, or a login/address route loaded.
     */
    private boolean loadJs = false;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_main);
        context = this;
        // Order matters: initTabLayout must come before initURL, which calls setFocus and hides
        // bottomLayout. initLoadingView and initURL must both come before initWebView, whose
        // callbacks use loadingLayout and which loads mUrl.
        initTabLayout();
        initLoadingView();
        registerBroadcast();
        initURL();
        initWebView();
    }

    private void initURL() {
        // On first login the bottom bar is hidden and the login route is loaded; onPageStopped
        // shows the bar again for any other route.
        if (isFirstLogIn()) {
            bottomLayout.setVisibility(View.INVISIBLE);
            mUrl = "https://app.example/app/home/index?hybridid=nb_imall#/IndexLogin";
        } else {
            mUrl = "https://app.example/app/home/index?hybridid=nb_imall";

        }
        Intent receiveIntent = getIntent();
        if (receiveIntent != null) {
            //如果请求的是标签页，则打开指定的标签页；如带有网页链接，则打开网页链接
            if (receiveIntent.getStringExtra("page") != null) {
                // The "page" extra is a string and must hold decimal digits, since
                // Integer.parseInt throws on anything else.
                int pageOfTab = Integer.parseInt(receiveIntent.getStringExtra("page"));
                // An out-of-range page such as "7" leaves focus and the default URL alone but
                // still sets loadJs. "2", by contrast, highlights the third tab and loads the
                // track route.
                setFocus(pageOfTab);   //设置焦点
                loadJs = true;
                switch (pageOfTab) {
                    case 0:
                        mUrl = "https://app.example/app/home/index?hybridid=nb_imall";
                        break;
                    case 1:
                        mUrl = "https://app.example/app/home/index?hybridid=nb_imall#/help";
                        break;
                    case 2:
                        mUrl = "https://app.example/app/home/index?hybridid=nb_imall#/track";
                        break;
                    case 3:
                        mUrl = "https://app.example/app/home/index?hybridid=nb_imall#/userCenter";
                        break;
                    default:
                        break;
                }
            }
            // Checked after "page", so a "url" extra overrides any page-derived URL.
            if (receiveIntent.getStringExtra("url") != null) {
                mUrl = receiveIntent.getStringExtra("url");
                loadJs = true;
            }
        }
    }

    //判断app是否第一次登陆
    private boolean isFirstLogIn() {
        // Kept in the field so onPageStopped can clear the flag; the file is named after the
        // package, and a missing key counts as a first login.
        sharedPreferences = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isFirstLogIn", true);
    }

    private void registerBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // Here "page" is an int extra defaulting to 0, unlike the string extra read in
                // initURL; only the first two actions use it.
                int pageOfTab = intent.getIntExtra("page", 0);
                switch (action) {
                    case "setCurrentPage":
                        setFocus(pageOfTab);
                        CLog.d("action:", "set bottom focus in page " + pageOfTab, false);
                        break;
                    case "showRedPoint":
                        showRedPoint(pageOfTab);
                        CLog.d("action:", "red point show in page " + pageOfTab);
                        break;
                    case "user_log_in":
                        // The push alias is set only when U01 is non-null; logout deletes it
                        // unconditionally.
                        if (EnvUtils.getU01() != null) {
                            JPushInterface.setAlias(context, 0, EnvUtils.getU01());
                            CLog.d("action:", "success: user log in，U01=" + EnvUtils.getU01());
                        }
                        break;
                    case "user_log_out":
                        JPushInterface.deleteAlias(context, 0);
                        CLog.d("action:", "success: user log out，U01=" + EnvUtils.getU01());
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("setCurrentPage");
        filter.addAction("showRedPoint");
        filter.addAction("user_log_in");
        filter.addAction("user_log_out");
        // Only senders holding INNER_BROADCAST_PERMISSION can reach this receiver; the null
        // handler means onReceive runs on the main thread.
        registerReceiver(broadcastReceiver, filter, EnvUtils.INNER_BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    private void initLoadingView() {
        loadingLayout = findViewById(R.id.loading_layout);
        ImageView loadingView = loadingLayout.findViewById(R.id.xiaobei_loading_view);
        loadingView.setBackgroundResource(com.lantalio.hy.base.R.drawable.loading_animation_list);
        // The cast holds because loading_animation_list was just set as this view's background.
        animationDrawable = (AnimationDrawable) loadingView.getBackground();
        animationDrawable.start();
        loadingLayout.setVisibility(View.VISIBLE);

        netWorkFailedLayout = findViewById(R.id.network_failed_layout);
        findViewById(R.id.reload_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload swaps the error view for the spinner and clears loadJs, so the reloaded
                // page re-sends the current tab to the front end.
                netWorkFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                if (animationDrawable != null) {
                    animationDrawable.start();
                }
                CLog.i("action:", "webView reload.");
                loadJs = false;
                webView.getHyWebViewInstance().reload();
            }
        });
    }

    private void initWebView() {
        webView = findViewById(R.id.main_webview);
        webView.loadUrl(mUrl);
        CLog.d("initWebView:", "webView load url, url = " + mUrl);
        webView.getHyWebViewInstance().addWebViewState(new WebViewState() {
            @Override
            public void onProgressChanged(IHyWebView webview, int progress) {
            }

            @Override
            public void onReceivedTitle(IHyWebView webview, String title) {

            }

            @Override
            public void onPageStarted(IHyWebView webview, String url) {
                CLog.d("webView:", "webView load url is started, url = " + mUrl, false);
            }

            @Override
            public void onPageStopped(IHyWebView webview, String url) {
                // Fires on every finished load, so the spinner is hidden and the push alias
                // re-synced each time.
                CLog.d("webView:", "webView load url is complete, url = " + mUrl, false);
                CooperationUtils.CToast("url = " + mUrl);
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                loadingLayout.setVisibility(View.GONE);
                // Exact string matches only: any other URL, including these routes with extra
                // query text, is treated as a normal page that shows the bottom bar.
                if ((url.equals("https://app.example/app/home/index?hybridid=nb_imall#/IndexLogin"))
                        || (url.equals("https://app.example/app/home/index?hybridid=nb_imall#/address"))) {
                    loadJs = true;
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isFirstLogIn", false);
                        editor.apply();
                    }
                } else {
                    if (!loadJs) {
                        loadJs = true;
                        sendBroadcastToFe(nativeCurrentPage);   //给FE发送native当前页面
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                // Keeps the JPush alias in line with the login state as of each page load.
                if (HyUtils.isCooperationLogined()) {
                    JPushInterface.setAlias(context, 0, EnvUtils.getU01());
                } else {
                    JPushInterface.deleteAlias(context, 0);
                }
            }

            @Override
            public void onJsPrompt(IHyWebView webview, String url) {

            }

            @Override
            public void onReceivedError(IHyWebView view,
                                        int errorCode, String description, String failingUrl) {
                CLog.w("webView", "webView load url is error, failingUrl = " + failingUrl + "errorCoed = " + errorCode + "\ndescription = " + description);
                CooperationUtils.CToast("error url = " + mUrl);
                // Only the error view is shown here; the loading layout stays as it is until a
                // later page stop hides it.
                netWorkFailedLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initTabLayout() {
        bottomLayout = findViewById(R.id.main_bottom_layout);
        RelativeLayout tabLayout1 = findViewById(R.id.tab_layout_1);
        RelativeLayout tabLayout2 = findViewById(R.id.tab_layout_2);
        RelativeLayout tabLayout3 = findViewById(R.id.tab_layout_3);
        RelativeLayout tabLayout4 = findViewById(R.id.tab_layout_4);

        drawablesCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_1_checked));
        drawablesCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_2_checked));
        drawablesCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_3_checked));
        drawablesCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_4_checked));

        drawablesUnCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_1_unchecked));
        drawablesUnCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_2_unchecked));
        drawablesUnCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_3_unchecked));
        drawablesUnCheckedList.add(getResources().getDrawable(R.drawable.tab_icon_4_unchecked));

        TabView tab1 = new TabView();
        tab1.icon = tabLayout1.findViewById(R.id.tab_icon_1);
        tab1.text = tabLayout1.findViewById(R.id.tab_test_1);
        tab1.point = tabLayout1.findViewById(R.id.point_icon_1);

        TabView tab2 = new TabView();
        tab2.icon = tabLayout2.findViewById(R.id.tab_icon_2);
        tab2.text = tabLayout2.findViewById(R.id.tab_test_2);
        tab2.point = tabLayout2.findViewById(R.id.point_icon_2);

        TabView tab3 = new TabView();
        tab3.icon = tabLayout3.findViewById(R.id.tab_icon_3);
        tab3.text = tabLayout3.findViewById(R.id.tab_test_3);
        tab3.point = tabLayout3.findViewById(R.id.point_icon_3);

        TabView tab4 = new TabView();
        tab4.icon = tabLayout4.findViewById(R.id.tab_icon_4);
        tab4.text = tabLayout4.findViewById(R.id.tab_test_4);
        tab4.point = tabLayout4.findViewById(R.id.point_icon_4);

        tabList.add(tab1);
        tabList.add(tab2);
        tabList.add(tab3);
        tabList.add(tab4);
        // Always 4 here.
        tabListSize = tabList.size();

        tabLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocus(0);
                sendBroadcastToFe(0);
            }
        });
        tabLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocus(1);
                sendBroadcastToFe(1);
            }
        });
        tabLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocus(2);
                sendBroadcastToFe(2);
            }
        });
        tabLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocus(3);
                sendBroadcastToFe(3);
            }
        });
    }

    /**
     * For pageOfTab 2, the third tab gets the checked colour and icon and loses its red point. The
     * other tabs get unchecked styling, but their red points stay as they were.
     */
    private void setFocus(int pageOfTab) {
        if (pageOfTab < 0 || pageOfTab >= tabListSize) {
            return;
        }
        nativeCurrentPage = pageOfTab;
        for (int i = 0; i < tabListSize; i++) {
            if (i == pageOfTab) {
                tabList.get(i).text.setTextColor(getResources().getColor(R.color.tab_checked));
                tabList.get(i).point.setVisibility(View.INVISIBLE);
                tabList.get(i).icon.setImageDrawable(drawablesCheckedList.get(i));
            } else {
                tabList.get(i).text.setTextColor(getResources().getColor(R.color.tab_unchecked));
                tabList.get(i).icon.setImageDrawable(drawablesUnCheckedList.get(i));
            }
        }
    }

    /**
     * Posts a "setCurrentPage" notification with the page as a string, e.g. 3 becomes "3"; indices
     * outside 0..3 send nothing.
     */
    private void sendBroadcastToFe(int pageOfTab) {
        if (pageOfTab < 0 || pageOfTab >= tabListSize) {
            return;
        }
        CLog.d("Broadcast:", "send broadcast to FE , page = " + pageOfTab);
        HyUtils.BroadcastSender.newBroadcast().put("notificationType", "setCurrentPage").put("page", pageOfTab + "").send();
    }

    private void showRedPoint(int pageOfTab) {
        if (pageOfTab < 0 || pageOfTab >= tabListSize) {
            return;
        }
        // The red point stays until setFocus selects this tab.
        tabList.get(pageOfTab).point.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) finishes StartActivity.instance and this
        // activity; super still receives the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            StartActivity.instance.finish();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the web view after the base class handles them.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds one tab's icon, label and red-point views.
     */
    private class TabView {
        public ImageView icon;
        public TextView text;
        public ImageView point;
    }
}
