/*
 * Empty implementation of WebViewState, so a listener such as the one HyLoadingWebView adds
 * overrides only the loading callbacks it needs and ignores the rest.
 */
package com.lantalio.hy.context;

/**
 * WebViewState with empty callbacks; subclasses override those they need.
 */
public abstract class AbstractWebViewState implements WebViewState {

    @Override
    public void onProgressChanged(IHyWebView webview, int progress) {
    }

    @Override
    public void onReceivedTitle(IHyWebView webview, String title) {
    }

    @Override
    public void onPageStarted(IHyWebView webview, String url) {
    }

    @Override
    public void onPageStopped(IHyWebView webview, String url) {
    }

    @Override
    public void onJsPrompt(IHyWebView webview, String message) {
    }

    @Override
    public void onReceivedError(IHyWebView webview, int errorCode, String description, String failingUrl) {
    }
}
