/*
 * A FrameLayout around an android WebView set up with JavaScript, DOM storage, the framework's
 * user agent and its own clients, plus a debug float view controller given this view. Client
 * callbacks fan out to the registered listeners: navigation is offered to each filter in order
 * until one takes it, resource requests are offered the same way while ProjectManager allows
 * interception, and page events go to every WebViewState. A prompt whose message equals
 * Bridge.PROMPT_PROTOCOL is a bridge message, whose payload in defaultValue goes to the project's
 * bridge. The bridge script is injected at every progress step from INJECT_PROGRESS on and again
 * when the page finishes. currentUrl tracks the page's URL and ignores javascript: loads.
 */
package com.lantalio.hy.hywebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.bridge.Bridge;
import com.lantalio.hy.context.IHyPageStatus;
import com.lantalio.hy.controller.DebugFloatViewController;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.PluginHandler;
import com.lantalio.hy.context.WebViewState;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.QunarWebResourceResponse;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A hybrid page: a FrameLayout holding the android WebView (so that views such as the debug
 * button can float over it), with the bridge's prompt channel, the page's filters, loading states
 * and page statuses.
 */
public class HyWebView extends FrameLayout implements IHyWebView {

    /**
     * Log tag for bridge messages arriving with no project set.
     */
    private static final String TAG = "HyWebView";
    /** progress from which the page side of the bridge is injected */
    private static final int INJECT_PROGRESS = 25;

    private WebView webView;
    /**
     * Created once per view and never replaced.
     */
    private final HyWebViewInfo hyWebViewInfo = new HyWebViewInfo();
    private Project project;
    private PluginHandler pluginHandler;
    /**
     * Null until a load or page start sets it.
     */
    private String currentUrl;
    /**
     * All three collections are copy-on-write, so callbacks may add or remove listeners while a
     * loop below is iterating them.
     */
    private final List<WebViewState> webViewStates = new CopyOnWriteArrayList<>();
    private final List<IFilter> filters = new CopyOnWriteArrayList<>();
    private final Set<IHyPageStatus> hyPageStatusSet = new CopyOnWriteArraySet<>();

    public HyWebView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The user agent is read once here; later changes in ProjectManager do not reach this
        // view.
        settings.setUserAgentString(ProjectManager.getInstance().getUserAgent());
        webView.setWebViewClient(new HyWebViewClient());
        webView.setWebChromeClient(new HyWebChromeClient());
        new DebugFloatViewController(this);
    }

    /**
     * The android WebView inside.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public HyWebViewInfo getHyWebViewInfo() {
        return hyWebViewInfo;
    }

    /**
     * Binds the page to its project, whose bridge serves it; the project registers it.
     */
    public void setProject(Project project) {
        // Moving to another project unregisters this page from the old one before registering it
        // with the new one; setting null only unregisters.
        if (this.project != null && this.project != project) {
            this.project.removeHyWebView(this);
        }
        this.project = project;
        if (project != null) {
            project.addHyWebView(this);
        }
    }

    @Override
    public Project getProject() {
        return project;
    }

    public void setPluginHandler(PluginHandler pluginHandler) {
        this.pluginHandler = pluginHandler;
    }

    @Override
    public PluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public void addWebViewState(WebViewState state) {
        if (state != null) {
            webViewStates.add(state);
        }
    }

    public void addFilter(IFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public void removeFilter(IFilter filter) {
        filters.remove(filter);
    }

    @Override
    public Set<IHyPageStatus> getHyPageStatusSet() {
        return hyPageStatusSet;
    }

    @Override
    public void addHyPageStatus(IHyPageStatus status) {
        if (status != null) {
            hyPageStatusSet.add(status);
        }
    }

    @Override
    public void removePageStatus(IHyPageStatus status) {
        hyPageStatusSet.remove(status);
    }

    @Override
    public void loadUrl(String url) {
        // javascript: calls and null are not recorded as the page URL, but they are still handed
        // to the WebView.
        if (url != null && !url.startsWith("javascript:")) {
            currentUrl = url;
        }
        webView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        // Unlike loadUrl, every posted URL is recorded.
        currentUrl = url;
        webView.postUrl(url, postData);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    @Override
    public String getUrl() {
        return currentUrl;
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void setMixedContentMode(int mode) {
        webView.getSettings().setMixedContentMode(mode);
    }

    /**
     * Unregisters from the project and empties the listener sets before the WebView is detached
     * and destroyed, so no listener is told of events after this point.
     */
    public void onDestory() {
        if (project != null) {
            project.removeHyWebView(this);
        }
        hyPageStatusSet.clear();
        webViewStates.clear();
        removeView(webView);
        webView.destroy();
    }

    private void injectBridge() {
        // Runs without a result callback; it is called on each progress step from 25 and again on
        // page finish.
        webView.evaluateJavascript(Bridge.INJECT_JS, null);
    }

    private class HyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Filters are asked in the order they were added; the first that returns true stops
            // the loop, and if none does, the WebView loads the URL itself.
            for (IFilter filter : filters) {
                if (filter.shouldOverrideUrlLoading(HyWebView.this, url)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload reduces to the URL string, so filters see one form.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // When ProjectManager turns interception off, filters are not consulted and every
            // request loads normally.
            if (ProjectManager.getInstance().isResourceIntercept()) {
                String url = request.getUrl().toString();
                for (IFilter filter : filters) {
                    // The request's HTTP method is passed as the flag; the first non-null response
                    // is served in place of the network.
                    QunarWebResourceResponse response = filter.shouldInterceptRequest(HyWebView.this, url, request.getMethod());
                    if (response != null) {
                        return response;
                    }
                }
            }
            // No filter answered, so the default loading applies.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The URL is recorded before listeners run, so getUrl already returns the new page
            // inside their callbacks.
            currentUrl = url;
            for (WebViewState state : webViewStates) {
                state.onPageStarted(HyWebView.this, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bridge is injected before listeners hear that the page stopped.
            injectBridge();
            for (WebViewState state : webViewStates) {
                state.onPageStopped(HyWebView.this, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            for (WebViewState state : webViewStates) {
                state.onReceivedError(HyWebView.this, errorCode, description, failingUrl);
            }
        }
    }

    private class HyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Bridge messages are confirmed with an empty string, which answers the page's prompt
            // without showing a dialog, and the payload in defaultValue goes to the bridge.
            if (Bridge.PROMPT_PROTOCOL.equals(message)) {
                result.confirm("");
                if (project != null) {
                    project.getBridge().receive(HyWebView.this, defaultValue);
                } else {
                    LogUtil.e(TAG, "bridge message of a page without project: " + url);
                }
                return true;
            }
            // Other prompts are reported to every listener and then get the default prompt
            // handling.
            for (WebViewState state : webViewStates) {
                state.onJsPrompt(HyWebView.this, message);
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // With progress events 10, 25, 60 and 100, the script is injected at 25, 60 and 100.
            if (newProgress >= INJECT_PROGRESS) {
                injectBridge();
            }
            for (WebViewState state : webViewStates) {
                state.onProgressChanged(HyWebView.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            for (WebViewState state : webViewStates) {
                state.onReceivedTitle(HyWebView.this, title);
            }
        }
    }
}
