/*
 * Runs a small HTTP server on the loopback address, points QAVSender at it, and checks two ways
 * QAV uploads its entries. The first is automatic, once UELOG_UPLOAD_COUNT entries are logged; the
 * second is upload(true) after the sender is swapped for DefaultSender. The handler splits each
 * multipart request into named parts, adds the qrid header and queues the result. The test takes
 * uploads from that queue, unzips the ue part and checks its lines. After each upload the qav
 * directory under files must end up empty.
 */
package com.lantalio.qav.uelog;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.QAV;
import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.QAVCaptureStarterTest;
import com.lantalio.qav.QavEntries;
import com.lantalio.qav.trigger.LogTrigger;
import com.lantalio.qav.trigger.QTrigger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Packing and sending to an upload server on this machine (own sandbox: QAV keeps process-wide
 * state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QApplication.class, instrumentedPackages = "qav.sandbox.send")
public class QunarSenderTest {

    private HttpServer server;
    /**
     * Each upload is added on the server's thread and taken on the test thread.
     */
    private final BlockingQueue<Map<String, byte[]>> uploads = new LinkedBlockingQueue<Map<String, byte[]>>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and the actual port is read back when the
        // server URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ueLog", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, byte[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                        read(exchange.getRequestBody()));
                // The qrid header is stored as one more part. A missing header becomes the text
                // "null" through String.valueOf.
                parts.put("qrid", String.valueOf(exchange.getRequestHeaders().getFirst("qrid")).getBytes(StandardCharsets.UTF_8));
                uploads.add(parts);
                byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, ok.length);
                exchange.getResponseBody().write(ok);
                exchange.close();
            }
        });
        server.start();
        // Every upload in the test goes to this local server, at the /ueLog context registered
        // above.
        QAVSender.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ueLog");
    }

    @After
    public void stopServer() {
        // Clears the URL after each test, before the server stops.
        QAVSender.setServerUrl(null);
        server.stop(0);
    }

    @Test
    public void packsByCountOrForceAndSendsThenDeletes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        QAVCaptureStarter.startWithConfiguration(new QAVCaptureStarterTest.Ids("P1", "C1", "11"));
        final File dir = new File(app.getFilesDir(), "qav");
        LogTrigger log = QTrigger.newLogTrigger(app);
        // Logging exactly the upload count of entries is expected to trigger a send without
        // forcing one.
        for (int i = 0; i < QAV.UELOG_UPLOAD_COUNT; i++) {
            log.log("n", String.valueOf(i));
        }
        // Waits up to 20 seconds. poll returns null on timeout, which the next assertion reports.
        Map<String, byte[]> upload = uploads.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing uploaded", upload);
        // The ue part is gzip data. Its text holds a header line and then one line per entry,
        // separated by |.
        String[] lines = gunzip(upload.get("ue")).split("\\|");
        // The header line starts with the configured pid, cid and vid, followed by android.
        assertTrue(lines[0], lines[0].startsWith("P1,C1,11,android,"));
        assertEquals(1 + QAV.UELOG_UPLOAD_COUNT, lines.length);
        // The last line holds the last index logged, count minus one. "n,8" therefore matches an
        // upload count of 9.
        assertEquals("n,8", QavEntries.fields(lines[QAV.UELOG_UPLOAD_COUNT]));
        // The request's qrid header must equal QAVLog's request id.
        assertEquals(QAVLog.getRequestId(), new String(upload.get("qrid"), StandardCharsets.UTF_8));
        // Files are deleted after a successful send, so the wait ends once the directory is empty.
        waitUntilEmpty(dir);

        QAV.make(app).setSender(new DefaultSender());
        log.log("n", "forced");
        // upload(true) sends the single pending entry even though the upload count is not reached.
        QAV.make(app).upload(true);
        upload = uploads.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing uploaded", upload);
        lines = gunzip(upload.get("ue")).split("\\|");
        // One header line plus the one forced entry.
        assertEquals(2, lines.length);
        assertEquals("n,forced", QavEntries.fields(lines[1]));
        // With DefaultSender, the request also carries a c part that holds the ids as JSON.
        JSONObject c = new JSONObject(new String(upload.get("c"), StandardCharsets.UTF_8));
        assertEquals("P1", c.getString("pid"));
        assertEquals("C1", c.getString("cid"));
        assertEquals("11", c.getString("vid"));
        waitUntilEmpty(dir);
    }

    private static void waitUntilEmpty(final File dir) {
        QavEntries.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // dir.list() returns null if the directory is missing. The resulting exception
                // ends the wait as an AssertionError.
                return dir.list().length == 0;
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read signals end of stream with -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String gunzip(byte[] data) throws IOException {
        return new String(read(new GZIPInputStream(new ByteArrayInputStream(data))), StandardCharsets.UTF_8);
    }

    /**
     * The parts of a multipart/form-data body by name.
     */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        // Everything after boundary= in the header is taken as the boundary. Delimiters in the
        // body are -- followed by that value.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to exactly one char and back, so gzip bytes survive the round
        // trip through a String.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (String part : text.split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            // Skips the preamble and the closing piece, which have no header block that names a
            // part.
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            // The value runs from just after the blank line to just before the CRLF that precedes
            // the next delimiter.
            String value = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
