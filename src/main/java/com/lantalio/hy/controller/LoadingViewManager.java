/*
 * Process-wide holder for the loading and ad overlay views that BrowserFreeInit.Build.build sets.
 * Both getters return null until build() has run.
 */
package com.lantalio.hy.controller;

import com.lantalio.hy.view.loading.IAdLoadingView;
import com.lantalio.hy.view.loading.ILoadingView;

/**
 * The factories of the loading overlays, set by BrowserFreeInit.
 */
public class LoadingViewManager {

    /**
     * Created eagerly with the class, so getInstance always returns the same object.
     */
    private static final LoadingViewManager INSTANCE = new LoadingViewManager();

    private ILoadingView loadingView;
    private IAdLoadingView adView;

    private LoadingViewManager() {
    }

    public static LoadingViewManager getInstance() {
        return INSTANCE;
    }

    public ILoadingView getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(ILoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public IAdLoadingView getAdView() {
        return adView;
    }

    public void setAdView(IAdLoadingView adView) {
        this.adView = adView;
    }
}
