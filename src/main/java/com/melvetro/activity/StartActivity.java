/*
 * Splash screen that starts the log service, reads page and url query values from a VIEW intent,
 * and picks the start URL by the first-launch flag. After a 1000 ms delay it opens
 * SimpleMainActivityV2 with those extras and a fade; it stays alive until that activity finishes
 * it through the static instance.
 */
package com.melvetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.melvetro.cooperation.R;
import com.melvetro.log.CLog;
import com.melvetro.log.LogService;

import java.net.URLEncoder;

/**
 * @Description: 启动页面，延时拉起SimpleMainActivityV2
 */

public class StartActivity extends AppCompatActivity{

    private SharedPreferences sharedPreferences;
    /**
     * Read by SimpleMainActivityV2 on back press to finish this splash activity.
     */
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);

        instance = this;

        //start log service
        startService(new Intent(this, LogService.class));

        //page and url from external link
        Intent intent = getIntent();
        Uri uri = null;
        String schemaUrl = null;
        String page = null;
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
            if (uri != null) {
                page = uri.getQueryParameter("page");
                schemaUrl = uri.getQueryParameter("url");
                if (schemaUrl != null && uri.getQueryParameter("suburl") != null){
                    // suburl is added as a fragment only when url exists, e.g. url "a" and suburl
                    // "b" give "a#b".
                    schemaUrl += "#" + uri.getQueryParameter("suburl");
                }
                CLog.d("External url start app, url = " + schemaUrl +" page = " + page);
            }
        }

        Handler handler = new Handler();
        final Intent mainIntent = new Intent(this,SimpleMainActivityV2.class);
        if (page != null)
            mainIntent.putExtra("page", page);
        if (schemaUrl != null)
            mainIntent.putExtra("url", schemaUrl);

        if (isFirstLogIn()) {//首次加载xiaobei
            mainIntent.putExtra("params",
                    generateParams("https://helper.app.example/app/home/index?hybridid=nb_imall#/IndexLogin"));
            // On first launch the bottom bar is hidden; it is shown again only through the
            // visibility broadcast or on a later launch.
            mainIntent.putExtra("hideBottomLayout", true);
        }else {//登陆过xiaobei
            mainIntent.putExtra("params",
                    generateParams("https://helper.app.example/app/home/index?hybridid=nb_imall"));
        }

        // The Handler is bound to the main thread, so the launch runs there after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartActivity.this.startActivity(mainIntent);
                StartActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 1000);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 是否触发按键为back键
            // Back is eaten while the splash shows, so the delayed launch cannot be skipped.
            return true;// 已处理
        }
        return super.onKeyDown(keyCode, event);// 继续执行父类其他点击事件
    }

    //制作跳转页面参数
    private String generateParams(String url) {
        // The target URL is encoded so its ?, & and # stay inside the url value of the outer
        // scheme URL.
        return String.format("xiaobeiAphone://hy?statusstyle=light&url=%s&type=navibar-none",
                URLEncoder.encode(url));
    }

    private boolean isFirstLogIn() {
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Defaults to true until SimpleMainActivityV2 stores false on the "first_full_screen"
        // broadcast.
        if (sharedPreferences.getBoolean("isFirstLogIn", true))
            return true;
        return false;
    }


}
