/*
 * Collects request headers in insertion order. Adding an existing key replaces its value and keeps
 * its first position.
 */
package qunar.lego.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of a request.
 */
public class HttpHeader {

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Returns the live map, so a caller's changes alter these headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
