/*
 * The constructor wraps the web view in an IWebView for the injector, turns JavaScript on and
 * installs the helper's own clients. The app's clients must be set through this helper rather than
 * on the web view, because setting them there would replace the bridge's hooks. Page-start,
 * page-finish and progress events reach the injector before the app's client sees them. Prompts
 * the injector recognises as bridge traffic are confirmed and hidden from the app. The other
 * overridden callbacks are forwarded when an app client is set; otherwise they get the default
 * answer.
 */
package com.lantalio.qav.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Puts the QAV bridge into a web view: its own clients drive a JsInjector (page start, progress,
 * finish) and take the bridge's prompt() messages; everything else goes on to the app's clients.
 */
public class WebViewHelper {

    private final WebView mWebView;
    private final JsInjector mInjector;
    private WebViewClient mAppViewClient;
    private WebChromeClient mAppChromeClient;

    public WebViewHelper(WebView webView, IBridge bridge, String jsSource) throws Exception {
        mWebView = webView;
        // The injector reaches the view only through this adapter.
        mInjector = new JsInjector(jsSource, bridge, new IWebView() {
            @Override
            public void loadUrl(String url) {
                mWebView.loadUrl(url);
            }

            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                mWebView.evaluateJavascript(script, resultCallback);
            }
        });
        // The bridge works through script in the page, so JavaScript must be on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new QavViewClient());
        webView.setWebChromeClient(new QavChromeClient());
    }

    /**
     * Use this instead of WebView.setWebViewClient; calling that directly would drop the bridge's
     * client.
     */
    public void setWebViewClient(WebViewClient client) {
        mAppViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mAppChromeClient = client;
    }

    /**
     * The app's clients are cleared before the view is destroyed, so any callback arriving during
     * teardown no longer reaches the app.
     */
    public void destroy() {
        mAppViewClient = null;
        mAppChromeClient = null;
        mWebView.destroy();
    }

    private class QavViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no app client this returns false, so the web view loads the URL itself.
            return mAppViewClient != null && mAppViewClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return mAppViewClient != null && mAppViewClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The injector hears of the new page before the app's client does.
            mInjector.start(url);
            if (mAppViewClient != null) {
                mAppViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mInjector.finish();
            if (mAppViewClient != null) {
                mAppViewClient.onPageFinished(view, url);
            }
        }

        /**
         * Errors are only forwarded; they do not reach the injector.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (mAppViewClient != null) {
                mAppViewClient.onReceivedError(view, request, error);
            }
        }
    }

    private class QavChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress feeds the injector first, then the app.
            mInjector.progress(newProgress);
            if (mAppChromeClient != null) {
                mAppChromeClient.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mAppChromeClient != null) {
                mAppChromeClient.onReceivedTitle(view, title);
            }
        }

        /**
         * The protocol marker is the prompt's default value (as the injector's ready check sends
         * it) or its message.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Both argument orders are checked, because the marker may arrive as either the
            // default value or the message.
            if (mInjector.isBridgeMsg(defaultValue, message) || mInjector.isBridgeMsg(message, defaultValue)) {
                // Confirming and returning true closes the prompt without showing a dialog.
                result.confirm();
                return true;
            }
            // Any other prompt goes to the app. If there is no app client, or it declines, the web
            // view shows its default dialog.
            return mAppChromeClient != null && mAppChromeClient.onJsPrompt(view, url, message, defaultValue, result);
        }
    }
}
