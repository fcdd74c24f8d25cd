package com.lantalio.hy.util;

import com.lantalio.hy.context.IHyWebView;

/**
 * Carries out a back press of a page.
 */
public class BackEventHandler {

    public interface Result {
        void back();
    }

    public void handle(IHyWebView hyWebView, Result result) {
        result.back();
    }
}
