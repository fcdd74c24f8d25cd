package com.lantalio.hy.browser.view.title;

import android.graphics.Typeface;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyWebBaseActivity;

/**
 * A page's title bar.
 */
public interface ITitleView {

    /**
     * The bar, or null when the page has none.
     */
    View getTitleView();

    void setTitleListener(TitleListener listener);

    /**
     * Builds the bar from the page's title data.
     */
    void setParam(HyWebBaseActivity activity, JSONObject param, Typeface iconFont);

    /**
     * Shows new title data: {title, left, right}, or the same under "data".
     */
    void refresh(JSONObject data);
}
