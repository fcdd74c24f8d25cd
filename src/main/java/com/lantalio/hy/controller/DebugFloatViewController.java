/*
 * Adds a draggable "Debug" button over a HyWebView and opens DebugActivity when it is tapped, but
 * only when the environment is not release and the debug switch is on. The constructor swallows
 * any Throwable from setup, so a failure leaves the page without the button instead of crashing.
 * One touch listener shares firstX, firstY and isClick across a gesture: DOWN records the start
 * and arms the click, a MOVE beyond the touch slop drags the button and disarms it, and UP
 * launches the activity only if it is still armed. A one-time global layout listener moves the
 * button near the bottom-right corner once the webview has a size.
 */
package com.lantalio.hy.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantalio.hy.base.R;
import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.debug.fragment.DebugActivity;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.hywebview.HyWebView;
import com.lantalio.hy.util.DensityUtils;

/**
 * DebugFloatViewController在webview上添加调试入口，目前包含功能如下:
 * 1.单独的悬浮窗，悬浮在webview之上，可拖动，点击之后可以进入DebugActivity调试功能界面。
 *
 * <pre>
 *   类使用说明：
 *  非release环境且调试开关打开时，实例化即在webview上添加debug悬浮窗
 * </pre>
 */
public class DebugFloatViewController {

    private float firstX = 0;
    private float firstY = 0;
    // 用于标记是否是点击事件
    private boolean isClick = true;

    /**
     * <ul>
     * <li>DebugFloatViewController.Constructor DebugFloatViewController 构造器 </li>
     * <li>在外部new出来的时候，已经默认添加了debugFloatWindow悬浮窗</li>
     * </ul>
     *
     * @param hyWebView
     */
    public DebugFloatViewController(HyWebView hyWebView) {
        // Either condition skips setup entirely, so release builds never get the button whatever
        // the debug switch says.
        if (HyEnvManager.getInstance().getHyEnv().isRelease() || !DebugSettingHelper.isDebugOpen()) {
            return;
        }
        try {
            addFloatingWindow(hyWebView);
        } catch (Throwable e) {
        }
    }

    /**
     * <li>DebugFloatViewController.addFloatingWindow() 在webview上层添加悬浮窗</li>
     * <li>实现拖动/点击事件</li>
     * <li>实现自身悬于网页顶层</li>
     */
    private void addFloatingWindow(final HyWebView hyWebView) {

        final Context context = hyWebView.getContext();
        // The webview's context must be an Activity; any other context throws here, and the
        // constructor catches it.
        final Activity activity = (Activity) context;
        final TextView floatButton = new TextView(context);
        floatButton.setText("Debug");
        floatButton.setGravity(Gravity.CENTER);
        floatButton.setTextColor(Color.WHITE);
        floatButton.setAlpha(0.5f);
        floatButton.setBackgroundColor(context.getResources().getColor(R.color
                .pub_hy_tool_green));
        // A 60dp square placed 60dp from the top-left; this is its final position on devices below
        // JELLY_BEAN, where the layout listener is never registered.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dip2px(hyWebView.getContext(), 60), DensityUtils.dip2px(hyWebView.getContext(), 60));

        params.leftMargin = DensityUtils.dip2px(hyWebView.getContext(), 60);
        params.topMargin = DensityUtils.dip2px(hyWebView.getContext(), 60);
        hyWebView.addView(floatButton, params);
        // The touch listener returns false, so the view's own handling must consume ACTION_DOWN;
        // being clickable does that, which keeps MOVE and UP arriving at the listener.
        floatButton.setClickable(true);
        /**
         * 这一段用来处理初始化TextView的位置
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Gated to JELLY_BEAN and above because removeOnGlobalLayoutListener needs that level.
            hyWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatButton.getLayoutParams();
                    // Width serves for both axes since the button is square. Example: webview
                    // 1080x1920, button 180px gives leftMargin 1080-360=720 and topMargin
                    // 1920-540=1380, leaving one button width on the right and two below.
                    layoutParams.leftMargin = hyWebView.getWidth() - floatButton.getWidth() * 2;
                    layoutParams.topMargin = hyWebView.getHeight() - floatButton.getWidth() * 3;
                    hyWebView.updateViewLayout(floatButton, layoutParams);
                    // Removing itself makes this run once; otherwise every later layout pass would
                    // snap the button back and undo any drag.
                    hyWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        }

        floatButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        firstX = event.getRawX();
                        firstY = event.getRawY();
                        isClick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        float dx = event.getRawX() - firstX;
                        float dy = event.getRawY() - firstY;
                        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                        // Squared distances avoid a square root. With a slop of 24px, a move of
                        // (10,10) gives 200 < 576 and is still a tap, while (20,20) gives 800 >
                        // 576 and counts as a drag.
                        if ((dx * dx + dy * dy) > (touchSlop * touchSlop)) {
                            int[] location = new int[2];
                            hyWebView.getLocationOnScreen(location);
                            // The move is applied only while the finger keeps the button's centre
                            // at least half a button inside every edge of the webview; outside
                            // that band the button stays where it last was.
                            if (event.getRawX() > location[0] + floatButton.getMeasuredWidth() / 2 && event.getRawY() >
                                    location[1] + floatButton.getMeasuredHeight() / 2 && event.getRawX() <
                                    location[0] + hyWebView.getWidth() - floatButton.getMeasuredWidth() / 2 && event.getRawY() <
                                    location[1] + hyWebView.getHeight() - floatButton.getMeasuredHeight() / 2) {

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatButton.getLayoutParams();
                                // Centres the button under the finger and turns raw screen
                                // coordinates into webview-relative ones. Example: webview at
                                // screen (0,200), finger at (500,900), 180px button gives
                                // leftMargin 410 and topMargin 610.
                                layoutParams.leftMargin = (int) (event.getRawX() - floatButton.getMeasuredWidth() / 2
                                        - location[0]);
                                layoutParams.topMargin = (int) (event.getRawY() - floatButton.getMeasuredHeight() / 2
                                        - location[1]);
                                hyWebView.updateViewLayout(floatButton, layoutParams);
                                // Once the button has actually moved, the coming ACTION_UP will
                                // not open the debug page.
                                isClick = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isClick) {
                            // The static field hands the webview to DebugActivity and must be set
                            // before the activity starts.
                            DebugActivity.mCurrentWebView = hyWebView;
                            context.startActivity(new Intent(context, DebugActivity.class));
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
