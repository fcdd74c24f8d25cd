/*
 * Stacks an overlay FrameLayout above a HyWebView and lets a WebViewState on the inner view drive
 * the current ILoadingViewController. Page start shows the loading state, progress is passed
 * through, an error shows the failed state, and page finish hides the overlay unless the load
 * failed or the type is "hold". setLoadviewType can swap the controller between the ad and normal
 * kinds. Loads call canShowLoadingAgain before loading, and the bridge helpers forward to the
 * project's bridge only when a project is set.
 */
package com.lantalio.hy.hywebview;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.context.AbstractWebViewState;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.PluginHandler;
import com.lantalio.hy.context.WebViewState;
import com.lantalio.hy.controller.AdLoadingViewController;
import com.lantalio.hy.controller.ILoadingViewController;
import com.lantalio.hy.controller.LoadingViewController;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.plugin.INativeResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A HyWebView under a loading overlay (loading, failed with retry), driven by the page's loading
 * states. The loadview type "ad" takes the progress-bar overlay; "hold" keeps the loading view
 * after the page has loaded, until the page hides it (webview.hideLoadView).
 */
public class HyLoadingWebView extends FrameLayout {

    public static final String LOADVIEW_AD = "ad";
    public static final String LOADVIEW_HOLD = "hold";

    /**
     * Told when the overlay shows or hides.
     */
    public interface LoadingStatus {
        void show();

        void hide();
    }

    /**
     * The inner page; most public methods here forward to it.
     */
    private HyWebView hyWebView;
    private FrameLayout overlay;
    /**
     * Replaced by setLoadviewType; the state listener reads this field on each callback, so a
     * swapped controller receives every later state.
     */
    private ILoadingViewController loadingViewController;
    /**
     * Null until setLoadviewType; only "ad" and "hold" change behaviour.
     */
    private String loadviewType;
    /**
     * Set by an error and cleared by the next page start, so a retry after a failure can hide the
     * overlay again.
     */
    private boolean loadFailed;
    /**
     * Copy-on-write list, so notify loops iterate a snapshot and listeners may be added while they
     * run.
     */
    private final List<LoadingStatus> loadingStatuses = new CopyOnWriteArrayList<>();

    public HyLoadingWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        hyWebView = new HyWebView(context);
        addView(hyWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new FrameLayout(context);
        // Added after the web view, so the overlay draws on top of the page.
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The normal controller is the default; the ad controller is used only after
        // setLoadviewType("ad").
        loadingViewController = new LoadingViewController(overlay, this);
        hyWebView.addWebViewState(new AbstractWebViewState() {
            @Override
            public void onPageStarted(IHyWebView webview, String url) {
                loadFailed = false;
                loadingViewController.setLoadingState();
            }

            @Override
            public void onProgressChanged(IHyWebView webview, int progress) {
                loadingViewController.setProgress(progress);
            }

            @Override
            public void onReceivedError(IHyWebView webview, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                loadingViewController.setFailedState();
            }

            @Override
            public void onPageStopped(IHyWebView webview, String url) {
                // An error followed by the page's finish keeps the failed view; with "hold" the
                // loading view stays until the page itself hides it.
                if (!loadFailed && !LOADVIEW_HOLD.equals(loadviewType)) {
                    loadingViewController.hideLoding();
                }
            }
        });
    }

    /**
     * Picks the overlay for the page's loadview type.
     */
    public void setLoadviewType(String type) {
        // Whether the old type was "ad" is read before the field is overwritten; a switch from
        // null to "hold" keeps the controller, while "hold" to "ad" replaces it.
        boolean wasAd = LOADVIEW_AD.equals(loadviewType);
        loadviewType = type;
        if (wasAd != LOADVIEW_AD.equals(type)) {
            // Drops the old controller's views before the new one builds its own in the same
            // overlay.
            overlay.removeAllViews();
            loadingViewController = LOADVIEW_AD.equals(type)
                    ? new AdLoadingViewController(overlay, hyWebView)
                    : new LoadingViewController(overlay, this);
        }
    }

    public ILoadingViewController getILoadingViewController() {
        return loadingViewController;
    }

    public IHyWebView getHyIWebView() {
        return hyWebView;
    }

    public HyWebView getHyWebView() {
        return hyWebView;
    }

    public void addLoadingStatusListener(LoadingStatus status) {
        if (status != null) {
            loadingStatuses.add(status);
        }
    }

    public void notifyLoadingStatusShow() {
        for (LoadingStatus status : loadingStatuses) {
            status.show();
        }
    }

    public void notifyLoadingStatusHide() {
        for (LoadingStatus status : loadingStatuses) {
            status.hide();
        }
    }

    public void setPluginHandler(PluginHandler pluginHandler) {
        hyWebView.setPluginHandler(pluginHandler);
    }

    public void addWebViewState(WebViewState state) {
        hyWebView.addWebViewState(state);
    }

    public void addFilter(IFilter filter) {
        hyWebView.addFilter(filter);
    }

    public void removeFilter(IFilter filter) {
        hyWebView.removeFilter(filter);
    }

    public void setProject(Project project) {
        hyWebView.setProject(project);
    }

    public void setMixedContentMode(int mode) {
        hyWebView.setMixedContentMode(mode);
    }

    public void loadUrl(String url) {
        // Resets the controller before the load starts so the overlay may show for this load.
        loadingViewController.canShowLoadingAgain();
        hyWebView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        loadingViewController.canShowLoadingAgain();
        hyWebView.postUrl(url, postData);
    }

    public void reload() {
        loadingViewController.canShowLoadingAgain();
        hyWebView.reload();
    }

    public boolean canGoBack() {
        return hyWebView.canGoBack();
    }

    public void goBack() {
        hyWebView.goBack();
    }

    public String getTitle() {
        return hyWebView.getTitle();
    }

    public String getUrl() {
        return hyWebView.getUrl();
    }

    public void onDestory() {
        hyWebView.onDestory();
    }

    public void requestTo(IHyWebView webView, String action, INativeResponse callback, JSONObject data) {
        Project project = hyWebView.getProject();
        // With no project the request is dropped and the callback is never invoked.
        if (project != null) {
            project.getBridge().requestTo(webView, action, callback, data);
        }
    }

    public void sendTo(IHyWebView webView, String action, JSONObject data) {
        Project project = hyWebView.getProject();
        // Same project check as requestTo; without a project nothing is sent.
        if (project != null) {
            project.getBridge().sendTo(webView, action, data);
        }
    }

    public void sendTo(IHyWebView webView, String action, JSONObject data, String callback) {
        Project project = hyWebView.getProject();
        if (project != null) {
            project.getBridge().sendTo(webView, action, data, callback);
        }
    }
}
