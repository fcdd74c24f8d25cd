package com.lantalio.qav.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantalio.qav.QAV;
import com.lantalio.qav.uelog.QavListListener;
import com.lantalio.qav.webview.qav.QavPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 *
 * WebView的全局管理类
 */
public class WebManager {
    /**
     * Weak keys, so an entry does not keep its WebView alive.
     */
    private static Map<WebView, WebItem> webItems = new WeakHashMap<>();
    /**
     * One Bridge, and so one waitingResponses map, shared by every WebView.
     */
    public static IBridge iBridge = new Bridge(new PluginManager());

    static {
        List<String> plugins = new ArrayList<>();
        plugins.add(QavPlugin.class.getName());
        PluginManager.addGlobalPlugins(plugins);
    }

    public static void loadUrl(Object object, String url){
        if (object instanceof WebView) {
            WebView webView = (WebView) object;
            init(webView,url);
            webView.loadUrl(url);
        }else {
            QavListListener.invokeMethod(object, "loadUrl", new Class[] { String.class }, url);
        }
    }

    public static void loadUrl(Object object, String url, Map<String, String> additionalHttpHeaders){
        if (object instanceof WebView) {
            WebView webView = (WebView) object;
            init(webView,url);
            webView.loadUrl(url, additionalHttpHeaders);
        }else {
            QavListListener.invokeMethod(object, "loadUrl", new Class[] { String.class , Map.class }, url,additionalHttpHeaders);
        }
    }

    public static void postUrl(Object object, String url, byte[] postData){
        if (object instanceof WebView) {
            WebView webView = (WebView) object;
            init(webView,url);
            webView.postUrl(url, postData);
        }else {
            QavListListener.invokeMethod(object, "postUrl", new Class[] { String.class , byte[].class }, url,postData);
        }
    }

    public static void loadData(Object object, String data, String mimeType, String encoding){
        if (object instanceof WebView) {
            WebView webView = (WebView) object;
            init(webView,data);
            webView.loadData(data, mimeType, encoding);
        }else {
            QavListListener.invokeMethod(object, "loadData", new Class[] { String.class ,String.class ,String.class }, data,mimeType, encoding);
        }
    }

    public static void loadDataWithBaseURL(Object object, String baseUrl, String data, String mimeType, String encoding, String historyUrl){
        if (object instanceof WebView) {
            WebView webView = (WebView) object;
            init(webView,baseUrl+data);
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }else {
            QavListListener.invokeMethod(object, "loadDataWithBaseURL", new Class[] { String.class ,String.class ,String.class , String.class , String.class}, baseUrl,data,mimeType,encoding,historyUrl);
        }
    }

    public static void setWebViewClient(Object object, WebViewClient webViewClient){
        if(object instanceof WebView){
            // An existing item is updated and every helper it holds gets the new client; an
            // unknown WebView only gets an item that holds the client for later helpers.
            if(webItems.containsKey(object)){
                WebItem item = webItems.get(object);
                item.setWebViewClient(webViewClient);
                Map<String, WebViewHelper> urlMap = item.getUrlMap();
                for (WebViewHelper helper : urlMap.values()) {
                    helper.setWebViewClient(webViewClient);
                }
            }else{
                WebItem item = new WebItem();
                item.setWebViewClient(webViewClient);
                webItems.put((WebView) object,item);
            }
        }else {
            QavListListener.invokeMethod(object, "setWebViewClient", new Class[] { WebViewClient.class }, webViewClient);
        }
    }

    public static void setWebChromeClient(Object object,WebChromeClient webChromeClient){
        if(object instanceof WebView){
            if(webItems.containsKey(object)){
                WebItem item = webItems.get(object);
                item.setWebChromeClient(webChromeClient);
                Map<String, WebViewHelper> urlMap = item.getUrlMap();
                for (WebViewHelper helper : urlMap.values()) {
                    helper.setWebChromeClient(webChromeClient);
                }
            }else{
                WebItem item = new WebItem();
                item.setWebChromeClient(webChromeClient);
                webItems.put((WebView) object,item);
            }
        }else {
            QavListListener.invokeMethod(object, "setWebChromeClient", new Class[] { WebChromeClient.class }, webChromeClient);
        }
    }

    /**
     * Tears down the WebView's helpers and forgets its item; an unknown WebView is a no-op.
     */
    public static void destroy(Object object){
        if(object instanceof WebView){
            if(webItems.containsKey(object)){
                final WebItem item = webItems.get(object);
                item.destroy();
                webItems.remove(object);
            }
        }else {
            QavListListener.invokeMethod(object, "destroy", null);
        }
    }

    private static void initWebViewHelper(WebView webView,String url,WebItem item, Map<String, WebViewHelper> urlMap){
        try {
            // The three assets are joined with ";" so each ends as a separate statement.
            WebViewHelper webViewHelper = new WebViewHelper(
                    webView
                    ,iBridge
                    ,getFromAssets(QAV.getContext(), "bridge-qav-android.min.js") + ";"
                    + getFromAssets(QAV.getContext(),"qav_v1.js") + ";"
                    + getFromAssets(QAV.getContext(),"qav_look_v1.js")
             );
            // Only reached when construction succeeds; on an exception the URL gets no helper, so
            // a later load of the same URL tries again.
            urlMap.put(url, webViewHelper);
            webViewHelper.setWebViewClient(item.getWebViewClient());
            webViewHelper.setWebChromeClient(item.getWebChromeClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void init(WebView webView,String url){
        // Empty and javascript: URLs create no helper, so scripts run through these methods do not
        // start injection.
        if(TextUtils.isEmpty(url) || url.startsWith("javascript:")) {
            return;
        }
        if(webItems.containsKey(webView)){
            WebItem item = webItems.get(webView);
            Map<String, WebViewHelper> urlMap = item.getUrlMap();
            // One helper per distinct URL string per WebView; reloading the same URL reuses it.
            if(!urlMap.containsKey(url)){
                initWebViewHelper(webView,url,item,urlMap);
            }
        }else{
            WebItem item = new WebItem();
            webItems.put(webView,item);
            initWebViewHelper(webView,url,item,item.getUrlMap());
        }
    }

    private static String getFromAssets(Context context, String fileName){
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().getAssets().open(fileName)))) {
            String line;
            while((line = reader.readLine()) != null){
                // Each line gains "\n", so a file without a trailing newline ends with one; on
                // failure whatever was read so far is returned, possibly "".
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
