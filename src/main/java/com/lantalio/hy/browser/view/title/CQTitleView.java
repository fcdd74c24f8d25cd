package com.lantalio.hy.browser.view.title;

import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.view.HyView;

/**
 * The classical-blue title bar, set by a refresh whose data is not under "data".
 */
public class CQTitleView extends NormalTitleView {

    public CQTitleView(HyView hyView) {
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.atom_browser_cq_titlebar_background_color;
    }
}
