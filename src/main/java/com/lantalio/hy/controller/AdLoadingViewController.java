/*
 * Builds an ad-style loading overlay from the factory held by LoadingViewManager, lays it over the
 * whole given FrameLayout, and switches its loading view, progress bar and failure view between
 * states. While shown, the loading and failure views consume every touch, so the page beneath
 * cannot be touched. The retry view reloads the webview only when NetworkUtil reports a
 * connection, switching back to the loading state first. The flag-style interface methods are
 * empty here, so never-show, current-load, customer and fail-only settings have no effect on this
 * controller.
 */
package com.lantalio.hy.controller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.util.NetworkUtil;
import com.lantalio.hy.view.loading.AdViewParam;

/**
 * AdLoadingViewController — loading controller that shows the ad loading view with a progress bar.
 */
public class AdLoadingViewController implements ILoadingViewController {
    /**   
     * <ul>
     * <li>AdLoadingViewController.netLoadingView : View</li>
     * </ul>   
     */
	private View netLoadingView;
    /**   
     * <ul>
     * <li>AdLoadingViewController.netFailedView : View</li>
     * </ul>   
     */
	private View netFailedView;
    /**   
     * <ul>
     * <li>AdLoadingViewController.progressBar : ProgressBar</li>
     * </ul>   
     */
	private ProgressBar progressBar;
	/**
	 * <ul>
	 * <li>AdLoadingViewController.Constructor : 构造器</li>
	 * <li></li>
	 * </ul>
	 * @param frameLayout FrameLayout
	 * @param hyWebView IHyWebView
	 */
    public AdLoadingViewController(FrameLayout frameLayout, final IHyWebView hyWebView) {
        // The factory builds every view from the frame's context; the returned param object hands
        // back the root view plus its loading, failed, retry and progress children.
        AdViewParam adView = LoadingViewManager.getInstance().getAdView().createAdLoadingView(
                frameLayout.getContext());
        // MATCH_PARENT in both directions makes the overlay cover the whole frame, and being added
        // last it draws above the frame's earlier children.
        frameLayout.addView(adView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        netLoadingView = adView.getLoadingView();
        // 拦截触摸事件
        netLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so touches landing on the visible loading
                // view never reach the webview underneath.
                return true;
            }
        });
        netFailedView = adView.getFailedView();
        netFailedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 重试按钮
        RetryOnClickListener listener = new RetryOnClickListener(hyWebView);
        // One listener instance serves the retry view for the controller's lifetime and holds its
        // own reference to the webview.
        adView.getRetryView().setOnClickListener(listener);

        progressBar = adView.getProgressbar();

    }
    
    class RetryOnClickListener implements View.OnClickListener {
        
        private IHyWebView webview;
        
        public RetryOnClickListener(IHyWebView webview) {
            this.webview = webview;
        }
        
        @Override
        public void onClick(View v) {
            // With no connection the click does nothing, so the failure view simply stays on
            // screen.
            boolean isNetWorkAvailable = NetworkUtil.isConnected(v.getContext());
            if (isNetWorkAvailable) {
                // The loading state is set before reload so the failure view is already gone when
                // the new load starts.
                setLoadingState();
                webview.reload();
            }
        }
    }

    @Override
    public void canShowLoadingAgain() {
    }

    @Override
    public void currentLoadNotShowLoading() {
    }

    @Override
    public void neverShowLoading(boolean neverLoadNotShowLoading) {
    }

    @Override
    public void setLoadingState() {
        // Unlike LoadingViewController, no flag gates this state: the loading view and progress
        // bar are always shown and the failure view hidden.
        netLoadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        netFailedView.setVisibility(View.GONE);
    }

    @Override
    public void setFailedState() {
        netFailedView.setVisibility(View.VISIBLE);
        netLoadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hideLoding() {
        netLoadingView.setVisibility(View.GONE);
        netFailedView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setProgress(int progress) {
        // The value goes straight to the ProgressBar, which clamps it to its range; for example
        // 150 with the default maximum of 100 draws a full bar.
        progressBar.setProgress(progress);
    }

    @Override
    public void setCustomerLoading(boolean show) {

    }
    
    /**
     * 设置 进度条
     * <ul>
     * <li>AdLoadingViewController.setsetProgress</li>
     * <li></li>
     * </ul>
     * @param progress
     */
    public void setsetProgress(int progress){
        // Does exactly what setProgress does, but is reachable only through this class, not
        // through the interface.
        progressBar.setProgress(progress);
    }

    @Override
    public void setNotShowLoadButShowFail(boolean notShowLoadButShowFail) {
        
    }
}
