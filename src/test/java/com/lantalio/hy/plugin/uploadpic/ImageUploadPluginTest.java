/*
 * Runs the two image upload bridge calls against a local HTTP server that records the content
 * type, cookie and body of each request and replies with a fixed JSON. uploadImage is expected to
 * post a multipart form carrying the server params and the shrunk JPEG under fileKey, then answer
 * the reply's data as serverId. uploadImage.v1 posts a url-encoded form whose image field is a
 * base64 data URI and answers the raw reply. It rejects a bad quality or maxPixel with errcode
 * 10002. Each test starts with a fresh server and a 1000 by 600 JPEG in the cache directory.
 */
package com.lantalio.hy.plugin.uploadpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyPageDriver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadPluginTest {

    private HttpServer server;
    private String url;
    /**
     * These fields are written on the server's handler thread and read by the test thread after
     * the call returns, hence volatile.
     */
    private volatile String contentType;
    private volatile String cookie;
    private volatile byte[] body;
    private String localId;

    @Before
    public void setUp() throws Exception {
        // Port 0 binds any free port; the real port is read back after start to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            body = readAll(exchange.getRequestBody());
            // The first test expects srv-1 from the data field, and the v1 test expects this whole
            // string back unchanged.
            byte[] reply = "{\"ret\":true,\"data\":\"srv-1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        // The cookie is set for the upload URL and is expected in the request's Cookie header.
        CookieManager.getInstance().setCookie(url, "sid=abc");

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // At 1000 by 600 the photo is large enough for the shrink to show: the first test expects
        // 800 by 480, the same 5:3 ratio.
        Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The hylocalresource: prefix marks a local file; the third test strips it again to find
        // the file.
        localId = "hylocalresource:" + photo.getAbsolutePath();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void uploadImagePostsTheShrunkImageAsMultipartAndAnswersTheServerId() throws Exception {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        JSONObject data = new JSONObject();
        data.put("localId", localId);
        data.put("serverAddress", url);
        data.put("serverParams", JSONObject.parseObject("{\"kind\":\"receipt\"}"));
        data.put("fileKey", "photo");

        assertEquals("srv-1", page.call("uploadImage", data).getJSONObject("data").getString("serverId"));
        assertEquals("sid=abc", cookie);
        // The boundary is everything after boundary= in the Content-Type; 9 is the length of that
        // key.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets into
        // body, which the decode below relies on.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("name=\"kind\"\r\n\r\nreceipt\r\n"));
        int head = text.indexOf("name=\"photo\"; filename=\"");
        // The file bytes start after the blank line that ends the part's headers and stop before
        // the CRLF and the closing boundary.
        int start = text.indexOf("\r\n\r\n", head) + 4;
        int end = text.lastIndexOf("\r\n--" + boundary + "--");
        Bitmap sent = BitmapFactory.decodeByteArray(body, start, end - start);
        // Scaling 1000 by 600 to a width of 800 gives 800 by 480.
        assertEquals(800, sent.getWidth());
        assertEquals(480, sent.getHeight());
    }

    @Test
    public void uploadImageV1PostsABase64DataUriAndChecksItsParameters() throws Exception {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        JSONObject data = new JSONObject();
        data.put("localId", localId);
        data.put("serverAddress", url);
        data.put("serverParams", JSONObject.parseObject("{\"kind\":\"receipt\"}"));
        data.put("quality", "80");
        data.put("maxPixel", "500");

        assertEquals("{\"ret\":true,\"data\":\"srv-1\"}", page.call("uploadImage.v1", data).getJSONObject("data").getString("rawdata"));
        assertEquals("sid=abc", cookie);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        String form = new String(body, StandardCharsets.UTF_8);
        assertTrue(form.contains("kind=receipt"));
        String image = null;
        for (String field : form.split("&")) {
            if (field.startsWith("image=")) {
                // substring(6) drops the image= key, and URL decoding restores the base64
                // characters +, / and =.
                image = URLDecoder.decode(field.substring(6), "UTF-8");
            }
        }
        assertTrue(image.startsWith("data:image/jpg;base64,"));
        byte[] jpeg = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        // With maxPixel 500, the 1000-pixel-wide photo is expected to arrive 500 wide.
        assertEquals(500, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // A non-numeric quality and a negative maxPixel are each rejected with 10002. Quality is
        // set back to 80 first, so only maxPixel is at fault in the second call.
        data.put("quality", "best");
        assertEquals(10002, page.call("uploadImage.v1", data).getIntValue("errcode"));
        data.put("quality", "80");
        data.put("maxPixel", "-5");
        assertEquals(10002, page.call("uploadImage.v1", data).getIntValue("errcode"));
    }

    @Test
    public void uploadImageV1DecodesAnEncodedLocalIdOnce() throws Exception {
        // A + in the file name becomes a space if the id is URL-decoded twice, so the file is
        // found only if the id is decoded exactly once.
        File photo = new File(localId.substring("hylocalresource:".length()));
        File plus = new File(photo.getParent(), "a+b.jpg");
        assertTrue(photo.renameTo(plus));
        JSONObject data = new JSONObject();
        data.put("localId", URLEncoder.encode("hylocalresource:" + plus.getAbsolutePath(), "UTF-8"));
        data.put("serverAddress", url);

        HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall").call("uploadImage.v1", data);
        // The marker is the url-encoded comma followed by /9j/, the base64 form of a JPEG's first
        // bytes, which shows the renamed file was read and sent.
        assertTrue(new String(body, StandardCharsets.UTF_8).contains("base64%2C%2F9j%2F"));
    }

    /**
     * Copies the stream to its end in 8 KB chunks; read returns -1 only at end of stream.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
