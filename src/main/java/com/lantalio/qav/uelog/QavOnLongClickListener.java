/*
 * Wraps a long-click listener so that each long press is reported to the injected-view trigger and
 * timed before the wrapped listener runs. The static helper installs the wrapper on a View, or on
 * another non-null object through QavListListener.invokeMethod.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.trigger.QTrigger;

/**
 * OnLongClickListener的拦截器
 */
public class QavOnLongClickListener implements View.OnLongClickListener {

    private final View.OnLongClickListener mListener;

    public QavOnLongClickListener(View.OnLongClickListener listener) {
        View.OnLongClickListener inner = listener;
        // Because the whole chain is unwrapped, the trigger sees each long press once, however
        // many times a listener was wrapped.
        while (inner instanceof QavOnLongClickListener) {// 解开已有的包装, 避免重复包装
            inner = ((QavOnLongClickListener) inner).mListener;
        }
        this.mListener = inner;
    }

    public QavOnLongClickListener() {
        this(null);
    }

    @Override
    public boolean onLongClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // 在此处调用QTrigger的方法
        QTrigger.newInjectViewTrigger(v.getContext()).onLongClick(v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - now));
        // With no inner listener this returns false, so the view treats the long press as
        // unhandled. Otherwise the inner listener's answer is passed through unchanged.
        return mListener != null && mListener.onLongClick(v);
    }

    public static void setOnLongClickListener(Object v, View.OnLongClickListener l) {
        // An already wrapped listener is kept as it is, and a null one becomes a wrapper that only
        // reports.
        if (!(l instanceof QavOnLongClickListener)) {
            l = new QavOnLongClickListener(l);
        }
        if (v instanceof View) {
            View view = (View) v;
            view.setOnLongClickListener(l);
        } else if (null != v) {
            QavListListener.invokeMethod(v, "setOnLongClickListener",
                    new Class[] { View.OnLongClickListener.class }, l);
        }
    }
}
