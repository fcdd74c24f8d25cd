/*
 * Loads a page through WebManager into a Robolectric WebView and plays the browser's side by hand:
 * page start, full progress, then a bridge prompt as the page script would send it. It checks that
 * the QAV scripts are evaluated at full progress and that a pageTo message confirms the prompt and
 * buffers an H5 page entry. It also checks that a reply carrying the message's callback id is sent
 * back as a loaded URL once the main looper runs.
 */
package com.lantalio.qav.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.QAVCaptureStarterTest;
import com.lantalio.qav.QavEntries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web view loaded through WebManager gets the QAV scripts, and the page's bridge messages reach
 * QavPlugin (offline, own sandbox: QAV keeps process-wide state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QApplication.class, instrumentedPackages = "qav.sandbox.web")
public class WebManagerTest {

    @Test
    public void injectsScriptsAndPageMessagesWriteH5Entries() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the H5 entry stays in the buffer where QavEntries reads it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QAVCaptureStarter.startWithConfiguration(new QAVCaptureStarterTest.Ids("P1", "C1", "11"));
        String url = "http://127.0.0.1/p.html";
        WebView web = new WebView(app);
        // WebManager must load the URL itself and install the web view and chrome clients used
        // below.
        WebManager.loadUrl(web, url);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());

        // Robolectric does not fire these callbacks, so the test calls the clients that WebManager
        // installed.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        WebChromeClient chrome = shadow.getWebChromeClient();
        // Full progress is when the scripts are expected to be injected. The check below looks for
        // the bridge and handler names in the last evaluated script.
        chrome.onProgressChanged(web, 100);
        String injected = shadow.getLastEvaluatedJavascript();
        assertTrue(injected.contains("_android2js") && injected.contains("onViewAction") && injected.contains("'pageTo'"));

        final boolean[] confirmed = new boolean[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = true;
            }
        });
        // The prompt text __QAVbridge__ marks a bridge message. Its JSON names the pageTo handler,
        // callback id js1 and the from and to pages. Returning true means the prompt was handled.
        assertTrue(chrome.onJsPrompt(web, url, "__QAVbridge__",
                "{\"handlerName\":\"pageTo\",\"callbackId\":\"js1\",\"data\":{\"from\":\"a.html\",\"to\":\"b.html\"}}", result));
        // The receiver runs only when the prompt result is completed.
        assertTrue(confirmed[0]);
        List<String> entries = QavEntries.await(app, 1);
        assertEquals("page", QavEntries.kind(entries.get(0)));
        assertEquals("H5,a.html,b.html,,", QavEntries.fields(entries.get(0)));

        // The reply reaches the web view only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The reply's responseId must match the callbackId js1 that was sent.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains("\"responseId\":\"js1\""));
    }
}
