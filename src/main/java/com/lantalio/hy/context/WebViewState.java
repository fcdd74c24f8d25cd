package com.lantalio.hy.context;

/**
 * Loading state callbacks of a hybrid web view.
 */
public interface WebViewState {

    void onProgressChanged(IHyWebView webview, int progress);

    void onReceivedTitle(IHyWebView webview, String title);

    void onPageStarted(IHyWebView webview, String url);

    void onPageStopped(IHyWebView webview, String url);

    /**
     * A prompt of the page that is not a bridge message.
     */
    void onJsPrompt(IHyWebView webview, String message);

    void onReceivedError(IHyWebView webview, int errorCode, String description, String failingUrl);
}
