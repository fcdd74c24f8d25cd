/*
 * Holds the per-WebView state kept by WebManager: one WebViewHelper per loaded URL and the last
 * WebViewClient and WebChromeClient set, which newly created helpers inherit.
 */
package com.lantalio.qav.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class WebItem {
    //key: url
    private Map<String, WebViewHelper> urlMap;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebItem(){
        urlMap = new HashMap<>();
        webViewClient = null;
        webChromeClient = null;
    }

    public Map<String, WebViewHelper> getUrlMap() {
        return urlMap;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Tears down every helper but leaves the map filled; WebManager removes the whole item
     * afterwards.
     */
    public void destroy(){
        for (WebViewHelper value : urlMap.values()) {
            value.destroy();
        }
    }
}
