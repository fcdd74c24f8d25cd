/*
 * Injects the bridge script into each loaded page and confirms that it took hold. start marks a
 * new navigation and bumps pageIndex. Once progress passes limitNum, changeStatus begins
 * injection: evaluateJavascript with a callback where available, otherwise a loadUrl that ends in
 * a prompt() carrying jsReadyProtocol. Each result is checked in checkJsReturnValue, which retries
 * until the page reports "true" with the current pageIndex. If the page finishes mid-injection,
 * finish and lastInject load the script without the check.
 */
package com.lantalio.qav.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.lantalio.qav.module.logger.Timber;

public class JsInjector {
    public static boolean moreThanJELLY_BEAN_MR2 = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
    /**
     * States are compared numerically: status < INJECTING means not yet injecting, and status >
     * FINISH means READY.
     */
    private final int INIT = 0, START = 1, INJECTING = 3, FINISH = 4, READY = 5;
    /**
     * Progress must exceed 9 above API 18, or 39 otherwise, before injection starts.
     */
    private int pageIndex = 0, status = INIT, limitNum = moreThanJELLY_BEAN_MR2 ? 9 : 39;
    private String jsBridge;
    private final String readyName = "__QAVWebViewJsBridgeReady__";
    private final String jsReadyProtocol = "__QAVjsbridgeready__";
    private final String locationCheckCodeForJs;
    private final boolean SDK_19_FLG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private IBridge ibridge = null;
    private IWebView webView = null;

    public JsInjector(String jsBridge, IBridge ibridge, IWebView webView) throws Exception {
        if (TextUtils.isEmpty(jsBridge)) {
            throw new Exception("jsBridge string is empty");
        } else {
            this.jsBridge = jsBridge;
            this.ibridge = ibridge;
            this.webView = webView;

            // Runs the bridge only when the page is not about:blank and sets the global readyName
            // to whether it ran, so on about:blank the check reads false and injection is retried.
            locationCheckCodeForJs = ";(function(){var notBlank=(location.href!=='about:blank');if(notBlank){" + jsBridge
                    + "}" + readyName + "=notBlank})();";
        }
    }

    private String getInjectJs() {
        return "javascript:" + locationCheckCodeForJs;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void injectAfter19() {
        // The callback receives a JSON-encoded string such as "\"true|2\"", whose quotes are
        // stripped later; progress -1 tells changeStatus it is a result.
        webView.evaluateJavascript(";(function(){" + locationCheckCodeForJs + " return " + readyName + "+'|" + pageIndex + "'})()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                changeStatus(-1, value);
            }
        });
    }

    private void injectWithCheck() {
        // Set before scripting, so the result passes the status < INJECTING gate in
        // checkJsReturnValue.
        status = INJECTING;
        if (SDK_19_FLG) {
            try {
                injectAfter19();
            } catch (Throwable e) {
                injectBefore19();
            }
        } else {
            injectBefore19();
        }
    }

    private void injectBefore19() {
        webView.loadUrl(getInjectJs() + ";void(prompt(" + readyName + "+'|" + pageIndex + "','" + jsReadyProtocol + "'))");
    }

    private synchronized void changeStatus(int newProgress, String result) {
        // Once READY, further progress and results are ignored.
        if (status > FINISH) {
            return;
        }

        if ( newProgress > -1) {
            Timber.i("changeStatus:"+newProgress+" status:"+status);

            if (status == START) {
                injectWithCheck();
            }
        } else {
            checkJsReturnValue(result);
        }
    }

    private void checkJsReturnValue(String result) {
        Timber.i("checkJsReturnValue:"+result +" status:"+status+" pageIndex:"+pageIndex);
        if (status < INJECTING) {
            return;
        }
        // A missing result counts as not ready for page 0, which never matches the current index,
        // so injection is retried.
        if(result == null  || result.equals("null")) result = "false|0";
        String[] parts = result.replaceAll("\"","").split("\\|");
        Timber.i("return value res0:"+parts[0]+" res1:"+parts[1]);
        // After a second start() pageIndex is 2: "true|2" sets READY, while a stale "true|1" from
        // the earlier page does not.
        if ("true".equals(parts[0]) && Integer.parseInt(parts[1]) == pageIndex) {
            status = READY;
        } else if (status == FINISH) {
            lastInject();
        }

        // Anything short of READY re-injects, which also resets status from FINISH to INJECTING.
        if (status != READY) {
            injectWithCheck();
        }
        Timber.i("checkJsReturnValue end:"+status);
    }

    private void lastInject() {
        webView.loadUrl("javascript:" + jsBridge);
        status = READY;
    }

    /**
     * Each navigation gets a new index, so results from earlier pages cannot mark this one ready.
     */
    public void start(String url) {
        Timber.i("pagestart:"+url);
        status = START;
        pageIndex++;
        Timber.i("pagestart after pageIndex:"+pageIndex);
    }

    public void progress(int newProgress) {
        if (status > INIT && newProgress > limitNum) {
            changeStatus(newProgress, null);
        }
    }

    /**
     * Returns true when message is one of the two bridge protocol strings and consumes it, routing
     * bridge calls to ibridge and readiness results to the check.
     */
    public boolean isBridgeMsg(String message, String defaultValue){
        Timber.i("defaultValue:"+message +" isBridgeMsg:" + defaultValue);
        if("__QAVbridge__".equals(message)){
            ibridge.receive(webView,defaultValue);
            return true;
        }else if (jsReadyProtocol.equals(message)) {
            checkJsReturnValue(defaultValue);
            return true;
        }
        return false;
    }

    /**
     * If progress never crossed the threshold the script is loaded unchecked; if injection is
     * running, FINISH makes the next failed check fall back to lastInject.
     */
    public void finish() {
        Timber.i("pagefinish start:" + status);
        if (status == START) {
            lastInject();
        } else if (status == INJECTING) {
            status = FINISH;
        }
        Timber.i("pagefinish end:" + status);
    }
}
