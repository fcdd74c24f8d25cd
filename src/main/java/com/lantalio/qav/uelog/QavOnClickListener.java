/*
 * Wraps a click listener so that each accepted click is first reported to the injected-view
 * trigger and timed, and only then passed to the wrapped listener. When ignoreClick is on, a click
 * that comes less than 500 ms after the last accepted one is dropped. The static helper wraps a
 * listener unless it already is one of these wrappers. It then installs the listener on a View
 * directly, or on any other non-null object through QavListListener.invokeMethod with the name
 * setOnClickListener.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.QAV;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.trigger.QTrigger;

/**
 * OnClickListener的拦截器
 */
public class QavOnClickListener implements View.OnClickListener {

    private final View.OnClickListener mListener;
    private long clickTime;
    private boolean ignoreClick = false;// 是否在单位时间内(500ms)忽略点击事件

    public QavOnClickListener(View.OnClickListener listener, boolean ignore) {
        View.OnClickListener inner = listener;
        // Walking the whole chain means mListener is never itself a wrapper, so one click reaches
        // the trigger once and not once per layer.
        while (inner instanceof QavOnClickListener) {// 解开已有的包装, 避免重复包装
            inner = ((QavOnClickListener) inner).mListener;
        }
        this.mListener = inner;
        ignoreClick = ignore;
    }

    public QavOnClickListener() {
        this(null);
    }

    public QavOnClickListener(View.OnClickListener listener) {
        this(listener, false);
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // For example, with ignoreClick on, a click at 1000 ms after an accepted click at 700 ms
        // is dropped (300 < 500) and clickTime stays 700, so the window runs from the last
        // accepted click.
        if (isIgnoreClick() && now - clickTime < 500) {// 如果是设置忽略点击, 且时间在短时间内(500ms)
            return;
        }
        clickTime = now;
        // The wall clock is used for the debug time, while the throttle uses elapsedRealtime,
        // which keeps counting in step even when the device clock is changed.
        QAV.DEBUG_CLICK_TIME = System.currentTimeMillis();// 更改debugClickTime
        // 在此处调用QTrigger的方法
        QTrigger.newInjectViewTrigger(v.getContext()).onClick(v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - now));
        // A wrapper built with no listener only reports the click.
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    public boolean isIgnoreClick() {
        return ignoreClick;
    }

    public void setIgnoreClick(boolean ignoreClick) {
        this.ignoreClick = ignoreClick;
    }

    public static void setOnClickListener(Object v, View.OnClickListener l) {
        // A null listener is wrapped too, so the target still reports clicks.
        if (!(l instanceof QavOnClickListener)) {
            l = new QavOnClickListener(l);
        }
        if (v instanceof View) {
            View view = (View) v;
            view.setOnClickListener(l);
        } else if (null != v) {
            QavListListener.invokeMethod(v, "setOnClickListener",
                    new Class[] { View.OnClickListener.class }, l);
        }
    }
}
