/*
 * Debug screen for the web view stored in the static mCurrentWebView. It shows that page's URL,
 * binds two checkboxes to the stored switches in DebugSettingHelper, and opens DebugInfoActivity
 * from the log entry. The static field must be set before the screen starts, or the URL shows as
 * empty.
 */
package com.lantalio.hy.debug.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantalio.hy.base.R;
import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.hywebview.HyWebView;

/**
 * The debug screen that the Debug button opens for its web view: the page's URL, the debug
 * switches and the debug log.
 */
public class DebugActivity extends Activity {

    /** The web view whose Debug button was tapped; set before this screen starts. */
    public static HyWebView mCurrentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_hy_debug_page);
        ((TextView) findViewById(R.id.pub_hy_debug_url)).setText(mCurrentWebView == null ? "" : mCurrentWebView.getUrl());

        CheckBox debugOpen = (CheckBox) findViewById(R.id.pub_hy_debug_open);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // writes nothing back.
        debugOpen.setChecked(DebugSettingHelper.isDebugOpen());
        debugOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once; there is no save step.
                DebugSettingHelper.setDebugOpen(isChecked);
            }
        });
        CheckBox printLog = (CheckBox) findViewById(R.id.pub_hy_debug_print_log);
        printLog.setChecked(DebugSettingHelper.isPrintLog());
        printLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugSettingHelper.setPrintLog(isChecked);
            }
        });
        findViewById(R.id.pub_hy_debug_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the log list, which reads its lines anew each time it resumes.
                startActivity(new Intent(DebugActivity.this, DebugInfoActivity.class));
            }
        });
    }
}
