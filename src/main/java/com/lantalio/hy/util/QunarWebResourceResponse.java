package com.lantalio.hy.util;

import android.webkit.WebResourceResponse;

import java.io.InputStream;

/**
 * A resource answered by the app instead of the network.
 */
public class QunarWebResourceResponse extends WebResourceResponse {

    public QunarWebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
