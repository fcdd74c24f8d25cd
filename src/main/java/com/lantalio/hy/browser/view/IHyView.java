package com.lantalio.hy.browser.view;

import android.content.Intent;

import com.lantalio.hy.context.IHyWebView;

/**
 * A page of the page stack.
 */
public interface IHyView {

    String getUrl();

    IHyWebView getHyIWebView();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
