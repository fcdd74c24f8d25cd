/*
 * Pins down the string helpers in UrlUtils and URLHelper and the values VersionInfo reads. Cases
 * cover host extraction with or without a scheme, suffix checks that ignore query and fragment,
 * dotted IPv4 checks, query lookup, and content type and charset from OkHttp responses. They also
 * cover hybrid id lookup by query parameter or by registered package prefix, and unwrapping
 * prefixed image URLs.
 */
package com.lantalio.hy.util;

import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    /**
     * Builds a minimal 200 response whose body has the given media type, or no media type when
     * null.
     */
    private static Response response(String contentType) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/page").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), "x"))
                .build();
    }

    @Test
    public void urlUtilsSplitHostsSuffixesQueriesAndContentTypes() {
        // The port stays in the host, and a URL without a scheme is still split at its first
        // slash.
        assertEquals("a.example:8080", UrlUtils.getHostByUrl("https://a.example:8080/p/q"));
        assertEquals("a.example", UrlUtils.getHostByUrl("a.example/p"));
        // The suffix check ignores the query and the fragment; svg is not counted as an image.
        assertTrue(UrlUtils.isImg("https://a.example/i.png?v=2"));
        assertTrue(UrlUtils.isFont("https://a.example/f.woff#x"));
        assertFalse(UrlUtils.isImg("https://a.example/f.svg"));
        assertTrue(UrlUtils.ipCheck("192.168.1.20"));
        // 256 is out of range for one part of an address, and a host name is not an address.
        assertFalse(UrlUtils.ipCheck("256.1.1.1"));
        assertFalse(UrlUtils.ipCheck("a.example"));
        assertEquals("7", UrlUtils.getQuery("https://a.example/p?id=7", "id"));
        assertNull(UrlUtils.getQuery("https://a.example/p?id=7", "no"));

        Response html = response("text/html; charset=gbk");
        assertEquals("text/html", UrlUtils.getOkHttpContenttype(html));
        // The charset comes back upper-cased, and UTF-8 is the default when the type names none.
        assertEquals("GBK", UrlUtils.getOkHttpEncoding(html));
        assertEquals("UTF-8", UrlUtils.getOkHttpEncoding(response("application/json")));
        // A response with no media type gives an empty string, not null.
        assertEquals("", UrlUtils.getOkHttpContenttype(response(null)));
    }

    @Test
    public void urlHelperFindsHybridIdsAndOriginImages() {
        assertEquals("h1", URLHelper.getHybridId("https://a.example/p?hybridid=h1"));
        // Registering a package lets a URL under its prefix match without the query parameter;
        // unrelated and empty URLs give null.
        HybridManager.getInstance().addHybridInfo(new HybridInfo("h2", "1", "https://pkg.example/h2/"));
        assertEquals("h2", URLHelper.getHybridId("https://pkg.example/h2/index.html"));
        assertNull(URLHelper.getHybridId("https://other.example/"));
        assertNull(URLHelper.getHybridId(""));

        assertEquals("https://img.example/a.png", URLHelper.getImgOriginUrl("hylocalresource:https://img.example/a.png"));
        assertEquals("https://img.example/a.png", URLHelper.getImgOriginUrl("http://imghyhttps://img.example/a.png"));
        assertEquals("https://img.example/a.png", URLHelper.getImgOriginUrl("https://img.example/a.png"));
    }

    @Test
    public void versionInfoReadsThePackage() {
        VersionInfo info = VersionInfo.getInstance();
        assertEquals("1.1.0", info.getVersionName());
        assertEquals("11", info.getVersionCode());
        assertEquals("1.1.0", info.getPkgVersionName());
    }
}
