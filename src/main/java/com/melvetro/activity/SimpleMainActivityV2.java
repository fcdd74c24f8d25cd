/*
 * Hosts the web app in a container activity with a four-tab bottom bar drawn natively. Tab taps
 * and broadcasts that carry the internal permission both drive setFocus, which updates
 * mCurrentPage and the tab look; sendBroadcastToFe then reports the page to the web side. The
 * receiver also handles red dots, bar visibility, the push alias on login and logout, and the
 * first-launch flag in SharedPreferences, which StartActivity reads. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.melvetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melvetro.cooperation.R;
import com.melvetro.log.CLog;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.HyUtils;

import java.util.ArrayList;

/**
 * @Description: 与后台web app交互的wb容器，包含了一个自定义的底部导航样式
 */

public class SimpleMainActivityV2 extends HyWebBaseActivity{

    /**
     * Owned by the layout; hidden on create when the "hideBottomLayout" extra is true, and later
     * shown or hidden by the "setBottomLayoutVisibility" broadcast.
     */
    private LinearLayout bottomLayout;
    /**
     * Index i is tab i, and it must line up with index i of both drawable lists, since setFocus
     * reads all three with the same index.
     */
    private ArrayList<TabView> tabList = new ArrayList<>();
    private ArrayList<Drawable> drawablesCheckedList = new ArrayList<>();
    private ArrayList<Drawable> drawablesUnCheckedList = new ArrayList<>();
    private BroadcastReceiver broadcastReceiver;
    private Context context;
    private SharedPreferences sharedPreferences;
    private boolean hideBottomLayout = false;
    /**
     * Fixed at 4 after initBottomLayout; every page index from outside is checked against it, so
     * only 0 to 3 take effect.
     */
    private int tabListSize;
    /**
     * Changed only by setFocus, so it stays within 0 to 3; the "updateCurrentPage" broadcast sends
     * it back to the web side.
     */
    private int mCurrentPage = 0;

    @Override
    protected String getProcessorKey(Bundle bundle) {
        return "XIAOBEI_HY_PROCESSOR";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before the hideBottomLayout check below, which calls setVisibility on
        // bottomLayout.
        initBottomLayout();
        registerBroadcast();
        // Assigned after the receiver is registered, which is why the "first_full_screen" branch
        // checks it for null.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        Intent intent =  getIntent();
        if (intent != null){
            hideBottomLayout = intent.getBooleanExtra("hideBottomLayout", false);//默认显示底部tab导航按钮
        }
        if (hideBottomLayout) {//隐藏底部tab
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }


    private void registerBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null)
                    return;

                // A missing "page" extra gives 0, so "setCurrentPage" with no page focuses the
                // first tab; bad values are dropped by the bounds checks in setFocus and
                // showRedPoint.
                int page = intent.getIntExtra("page", 0);
                switch (action) {
                    case "setCurrentPage":
                        setFocus( page);
                        CLog.d("action:", "set bottom focus in page " + page);
                        break;

                    case "showRedPoint":
                        showRedPoint( page);
                        CLog.d("action:", "red point show in page " + page);
                        break;

                    case "user_log_in":
                        if (EnvUtils.getU01() != null) {
                            // Sets the push alias to the U01 value with sequence 0; nothing is set
                            // when it is null.
                            JPushInterface.setAlias(context, 0 ,EnvUtils.getU01());
                            CLog.d("action:", "success: user log in，U01=" + EnvUtils.getU01());
                        }
                        break;

                    case "user_log_out":
                        JPushInterface.deleteAlias(context,0);
                        CLog.d("action:", "success: user log out，U01=" + EnvUtils.getU01());
                        break;

                    case "setBottomLayoutVisibility" ://通知容器底部tab显示/隐藏
                        if (bottomLayout != null) {
                            // The raw int goes straight to setVisibility, so the sender must use
                            // View.VISIBLE, INVISIBLE or GONE; with no extra the bar is shown.
                            bottomLayout.setVisibility(intent.getIntExtra("visibility", View.VISIBLE));
                            CLog.d("action:", "设置底部导航按钮可见性");
                        } else {
                            CLog.e("exception:", "bottomLayout = null");
                        }
                        break;

                    case "first_full_screen" ://用户首次登陆xiaobei,为导航页配置全屏
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Writing false makes StartActivity.isFirstLogIn return false on later
                            // launches, so it then loads the URL without the login fragment and
                            // shows the bottom bar.
                            editor.putBoolean("isFirstLogIn", false);
                            editor.apply();
                        }
                        CLog.d("sendBroadcast:", "首次加载app，全屏展示");
                        break;

                    case "updateCurrentPage" ://通知前端当前所在page
                        sendBroadcastToFe(mCurrentPage);
                        CLog.d("sendBroadcast:", "更新当前所在page页面");
                        break;

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setCurrentPage");
        intentFilter.addAction("showRedPoint");
        intentFilter.addAction("user_log_in");
        intentFilter.addAction("user_log_out");
        intentFilter.addAction("first_full_screen");
        intentFilter.addAction("setBottomLayoutVisibility");
        intentFilter.addAction("updateCurrentPage");
        // The permission means only senders that hold EnvUtils.INNER_BROADCAST_PERMISSION reach
        // this receiver; the null handler runs onReceive on the main thread, which the view
        // changes need.
        registerReceiver(broadcastReceiver, intentFilter, EnvUtils.INNER_BROADCAST_PERMISSION, null);
    }


    //底部导航
    private void initBottomLayout() {

        bottomLayout = findViewById(R.id.main_bottom_layout);
        RelativeLayout tabLayout1 = findViewById(R.id.tab_layout_1);
        RelativeLayout tabLayout2 = findViewById(R.id.tab_layout_2);
        RelativeLayout tabLayout3 = findViewById(R.id.tab_layout_3);
        RelativeLayout tabLayout4 = findViewById(R.id.tab_layout_4);

        // Checked and unchecked icons are loaded once here and reused on every focus change.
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

        tabListSize = tabList.size();

        // A tap updates the native bar first and then tells the web side, so both agree on the
        // page.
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
    //setFocus selected page
    private void setFocus(int index) {
        // Out-of-range input, e.g. 4 or -1, returns before mCurrentPage changes, so no tab loses
        // its highlight.
        if (index < 0 || index >= tabListSize){
            return;
        }
        mCurrentPage = index;
        for (int i = 0; i < tabListSize; i++) {
            if (i == index){
                tabList.get(i).text.setTextColor(getResources().getColor(R.color.tab_checked));
                // Focusing a tab clears its own red dot; the other tabs keep their dots, since the
                // else branch never changes point visibility.
                tabList.get(i).point.setVisibility(View.INVISIBLE);
                tabList.get(i).icon.setImageDrawable(drawablesCheckedList.get(i));
            }else {
                tabList.get(i).text.setTextColor(getResources().getColor(R.color.tab_unchecked));
                tabList.get(i).icon.setImageDrawable(drawablesUnCheckedList.get(i));
            }
        }
    }

    private void sendBroadcastToFe(int page) {
        // Same range check as setFocus, so the web side never hears of a page the bar does not
        // have.
        if (page < 0 || page >= tabListSize) {
            return;
        }
        CLog.d("Broadcast:", "send broadcast to fe , page = " + page);
        // The page goes as a string, e.g. page 2 is sent as "2", next to notificationType
        // "setCurrentPage".
        HyUtils.BroadcastSender.newBroadcast()
                .put("notificationType", "setCurrentPage")
                .put("page", "" + page)
                .send();
    }

    private void showRedPoint(int page) {
        if (page < 0 || page >= tabListSize)
            return;
        // The dot stays visible until setFocus selects that tab.
        tabList.get(page).point.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with registerReceiver in registerBroadcast; without it the receiver would outlive
        // the activity.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back also finishes the splash activity through its static instance, so it is gone
            // with this one; the event still goes on to the superclass.
            StartActivity.instance.finish();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the icon, label and red-dot views of one tab so setFocus and showRedPoint can reach
     * them by index.
     */
    private class TabView {
        public ImageView icon;
        public TextView text;
        public ImageView point;
    }

}
