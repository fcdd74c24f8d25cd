package com.lantalio.qav.core.worker;

import android.os.Handler;

import com.lantalio.qav.core.cb.IViewBinder;

/**
 * Runs the view binder's work on the QAV worker handler.
 */
public class EasyWorker implements IWatchWork {

    private final Handler mHandler;
    private final IViewBinder mViewBinder;

    public EasyWorker(Handler handler, IViewBinder viewBinder) {
        mHandler = handler;
        mViewBinder = viewBinder;
    }
}
