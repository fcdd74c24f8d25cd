package com.lantalio.hy.browser.view.title;

import android.graphics.Typeface;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.base.R;

/**
 * The title bar of a "browser" page: its right button (browser_right) is the option menu, which
 * shares the page; rmenu "hide" hides it until showOptionMenu.
 */
public class BrowserTitle extends NormalTitleView {

    private final String rmenu;

    public BrowserTitle(String rmenu) {
        this.rmenu = rmenu;
    }

    @Override
    public void setParam(HyWebBaseActivity activity, JSONObject param, Typeface iconFont) {
        super.setParam(activity, param, iconFont);
        rightButton.setId(R.id.browser_right);
        if (rightButton.getTag() == null) {
            rightButton.setText(activity.getString(R.string.atom_browser_share));
            JSONObject share = new JSONObject();
            share.put("button", "share");
            rightButton.setTag(share);
        }
        rightButton.setVisibility("hide".equals(rmenu) ? View.INVISIBLE : View.VISIBLE);
    }
}
