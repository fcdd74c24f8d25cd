/*
 * Reads page attributes out of a uri's query, one getter per query name. Each getter returns the
 * decoded value, or null when the uri is null, the name is absent or reading the query throws.
 */
package com.lantalio.hy.util;

import android.net.Uri;

/**
 * Reads a page's attributes from its hy scheme ("&lt;scheme&gt;://hy?url=...&amp;type=..."); the
 * query names are the keys of the page's open call (see WebViewAttributeParseUtil).
 */
public class HySchemeParse {

    private final Uri uri;

    public HySchemeParse(Uri uri) {
        this.uri = uri;
    }

    private String get(String key) {
        try {
            // getQueryParameter throws UnsupportedOperationException on an opaque uri such as
            // "mailto:x"; the catch turns that, like any other failure, into null instead of
            // failing the caller.
            return uri == null ? null : uri.getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    public String getWebViewName() {
        return get("name");
    }

    public String getUrl() {
        return get("url");
    }

    public String getTitleType() {
        return get("type");
    }

    public String getAnimateType() {
        return get("animate");
    }

    public String getNavigation() {
        return get("navigation");
    }

    public String getLoadViewType() {
        return get("loadview");
    }

    public String getMethod() {
        return get("method");
    }

    public String getPostData() {
        // The post body comes from the query name "query", not from a name matching the getter.
        return get("query");
    }

    public String getMixedMode() {
        return get("mixedmode");
    }

    public String getOrientation() {
        return get("orientation");
    }

    public String getRMenuVisibility() {
        return get("rmenu");
    }
}
