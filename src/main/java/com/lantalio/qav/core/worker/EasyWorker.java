package com.lantalio.qav.core.worker;

import android.os.Handler;

import com.lantalio.qav.core.cb.IViewBinder;

/**
 * The work that WatchMan makes for its worker handler and view binder; it keeps neither.
 */
public class EasyWorker implements IWatchWork {

    public EasyWorker(Handler handler, IViewBinder viewBinder) {
    }
}
