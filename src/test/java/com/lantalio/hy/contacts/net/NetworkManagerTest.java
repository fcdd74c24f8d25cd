/*
 * Drives each startRequest overload of NetworkManager against a local backend that is started once
 * for the whole class, then checks both what the backend received and what the TaskCallback heard.
 * Before each test the custom server URL is pointed at the backend and a U01 cookie is set for it.
 * After each test the URL override is cleared. Recorder collects callback events from whatever
 * thread delivers them, and await blocks until onMsgEnd. received() then asserts the event order,
 * the parsed answer, and the method, path, Content-Type and Cookie of the last request the backend
 * logged.
 */
package com.lantalio.hy.contacts.net;

import android.content.Context;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.net.model.param.NBCcActionParam;
import com.lantalio.hy.contacts.net.model.result.NBBaseResult;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.melvetro.standin.BackendForTests;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Shared by every test in the class. received() reads only the last entry of its log, so each
     * request must be awaited before the next one is sent.
     */
    private static BackendForTests backend;
    private Context context;
    /**
     * Path of COOPERATION_NATIVE_LOG. The full-URL calls are built from it, so both overload
     * families must reach this same path.
     */
    private String path;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendForTests.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAtBackend() {
        context = RuntimeEnvironment.getApplication();
        EnvUtils.setCustomServerUrl(backend.serverUrl());
        // JSON requests are expected to send this exact value, with any extra cookie string from
        // the call appended after it. Multipart requests are expected to send an empty Cookie
        // header.
        CookieManager.getInstance().setCookie(backend.serverUrl(), "U01=u1");
        path = NBServiceMap.COOPERATION_NATIVE_LOG.getUrl();
    }

    @After
    public void reset() {
        // Undoes the setCustomServerUrl from pointAtBackend so the override does not outlive this
        // test.
        EnvUtils.setCustomServerUrl(null);
    }

    /** Hears a conductor's events in order and the thread they come on. */
    static class Recorder implements TaskCallback {
        /**
         * Synchronized because callbacks arrive off the test thread, while the test reads the list
         * after await.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch end = new CountDownLatch(1);
        /**
         * Volatile so the test thread sees the thread of the last callback and the result captured
         * at end once await returns.
         */
        volatile Thread thread;
        volatile Object result;

        /**
         * Records every event. On "end" it also captures conductor.getResult() before counting the
         * latch down, so result is already set when await returns.
         */
        void hear(String event, AbsConductor conductor) {
            thread = Thread.currentThread();
            events.add(event);
            if ("end".equals(event)) {
                result = conductor.getResult();
                end.countDown();
            }
        }

        public void onMsgRequest(AbsConductor c, boolean fromCache) { hear("request", c); }
        public void onMsgResult(AbsConductor c, boolean fromCache) { hear("result", c); }
        public void onMsgError(AbsConductor c, boolean fromCache) { hear("error", c); }
        public void onMsgProgress(AbsConductor c, boolean fromCache) { hear("progress", c); }
        public void onMsgStart(AbsConductor c, boolean fromCache) { hear("start", c); }
        public void onMsgEnd(AbsConductor c, boolean fromCache) { hear("end", c); }
        public void onMsgCancel(AbsConductor c, boolean fromCache) { hear("cancel", c); }
        public void onMsgCacheHit(AbsConductor c, boolean fromCache) { hear("cacheHit", c); }

        /**
         * Waits up to 20 seconds for onMsgEnd. It then asserts that the last callback ran on a
         * thread other than the caller's, so delivery must be asynchronous.
         */
        Recorder await() throws InterruptedException {
            assertTrue("no onMsgEnd", end.await(20, TimeUnit.SECONDS));
            assertNotSame(Thread.currentThread(), thread);
            return this;
        }
    }

    /** Checks the request the backend got last and that the callback heard a result with its answer. */
    private BackendForTests.Received received(Recorder recorder, String contentType, String cookie) throws Exception {
        // A successful call must produce exactly start, request, result and end. An extra
        // progress, cache or error event fails here.
        assertEquals(Arrays.asList("start", "request", "result", "end"), recorder.events);
        // The result is raw bytes. They are decoded as UTF-8 and parsed into NBBaseResult, whose
        // ret must be true.
        NBBaseResult answer = JSON.parseObject(new String((byte[]) recorder.result, StandardCharsets.UTF_8), NBBaseResult.class);
        assertTrue(answer.ret);
        List<BackendForTests.Received> all = backend.received();
        // Only the most recent request is checked. That is enough because each call is awaited
        // before the next one starts.
        BackendForTests.Received request = all.get(all.size() - 1);
        assertEquals("POST", request.method);
        assertEquals(path, request.path);
        // startsWith allows parameters after the media type, such as a charset or a multipart
        // boundary.
        assertTrue(request.header("Content-Type"), request.header("Content-Type").startsWith(contentType));
        assertEquals(cookie, request.header("Cookie"));
        return request;
    }

    private static String body(BackendForTests.Received request) {
        return request.body;
    }

    @Test
    public void eachOverloadPostsItsBodyAndHeadersAndCallbacksHearTheAnswer() throws Exception {
        // Points at the same endpoint as the enum entry, so the URL overloads and the enum
        // overloads should produce identical requests.
        String fullUrl = "https://127.0.0.1:" + backend.port + path;
        NBCcActionParam param = new NBCcActionParam();
        param.callId = "c1";
        String json = JSON.toJSONString(param);
        // A null array, which Java passes through the varargs parameter as it is.
        Ticket.RequestFeature[] none = null;

        Recorder recorder = new Recorder();
        NetworkManager.startRequest(context, NBServiceMap.COOPERATION_NATIVE_LOG, param, recorder, none);
        // Object overload: the posted body must equal the JSON serialization of param.
        assertEquals(json, body(received(recorder.await(), "application/json", "U01=u1")));

        recorder = new Recorder();
        // The extra string "; P=2" is appended to the stored cookie, giving "U01=u1; P=2".
        NetworkManager.startRequest(context, NBServiceMap.COOPERATION_NATIVE_LOG, "{\"a\":1}", "; P=2", recorder, none);
        assertEquals("{\"a\":1}", body(received(recorder.await(), "application/json", "U01=u1; P=2")));

        recorder = new Recorder();
        NetworkManager.startRequest(context, fullUrl, param, "; P=3", recorder, none);
        assertEquals(json, body(received(recorder.await(), "application/json", "U01=u1; P=3")));

        recorder = new Recorder();
        // Passing the ADD_ONORDER feature must leave the body and headers unchanged.
        NetworkManager.startRequest(context, NBServiceMap.COOPERATION_NATIVE_LOG, param, "; P=4", recorder,
                new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER});
        assertEquals(json, body(received(recorder.await(), "application/json", "U01=u1; P=4")));

        recorder = new Recorder();
        // Casting null to a single RequestFeature makes Java pass an array holding one null
        // element, not a null array.
        NetworkManager.startRequest(context, fullUrl, "{\"b\":2}", "; P=5", recorder, (Ticket.RequestFeature) null);
        assertEquals("{\"b\":2}", body(received(recorder.await(), "application/json", "U01=u1; P=5")));

        recorder = new Recorder();
        NetworkManager.startRequest(context, fullUrl, param, recorder, none);
        assertEquals(json, body(received(recorder.await(), "application/json", "U01=u1")));

        // multipart: a text part and a file part, each with its own headers
        File file = new File(context.getFilesDir(), "part.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file-content".getBytes(StandardCharsets.UTF_8));
        }
        List<FormPart> parts = Arrays.asList(new FormPart("c", "text-value").addHeader("X-Part", "t"),
                new FormPart("ue", file.getPath(), "application/octet-stream").addHeader("X-ClientEncoding", "gzip"));
        recorder = new Recorder();
        NetworkManager.startRequest(context, fullUrl, parts, recorder, none);
        // The first multipart body is kept so that the enum-based call below can be compared with
        // it by length rather than by content.
        String multipart = body(received(recorder.await(), "multipart/form-data", ""));
        recorder = new Recorder();
        NetworkManager.startRequest(context, NBServiceMap.COOPERATION_NATIVE_LOG, parts, recorder, none);
        assertEquals(multipart.length(), body(received(recorder.await(), "multipart/form-data", "")).length());
        // Each part must carry its name, its own extra header and its content. The file part must
        // also carry its file name and declared type.
        for (String expected : new String[]{"name=\"c\"", "X-Part: t", "text-value", "name=\"ue\"; filename=\"part.txt\"",
                "Content-Type: application/octet-stream", "X-ClientEncoding: gzip", "file-content"}) {
            assertTrue(expected, multipart.contains(expected));
        }
    }

    @Test
    public void anErrorStatusEndsWithOnMsgErrorAndKeepsTheAnswer() throws Exception {
        Recorder recorder = new Recorder();
        // An unknown path on the backend, sent with a null extra cookie.
        NetworkManager.startRequest(context, "https://127.0.0.1:" + backend.port + "/no/such/path", "{}", null, recorder,
                (Ticket.RequestFeature) null);
        recorder.await();
        // A failing status replaces "result" with "error", but end still fires and carries the
        // answer, whose status field is 404.
        assertEquals(Arrays.asList("start", "request", "error", "end"), recorder.events);
        assertEquals(404, JSON.parseObject(new String((byte[]) recorder.result, StandardCharsets.UTF_8), NBBaseResult.class).status);
    }
}
