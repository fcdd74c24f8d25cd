package com.lantalio.hy.browser.view.title;

import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.TypefacesFactory;

/**
 * Picks a page's first title bar from its navibar type: none has no bar, browser a BrowserTitle,
 * transparent a see-through one, any other a NormalTitleView (CQTitleView when its navigation data
 * says classical-blue). The navigation data (JSON) fills it.
 */
public class ParseTitleView {

    private final HyView hyView;

    public ParseTitleView(HyView hyView) {
        this.hyView = hyView;
    }

    public ITitleView start(HyWebBaseActivity activity, HyWebViewInfo info) {
        String type = info.getNavibarType();
        if ("navibar-none".equals(type)) {
            return new NormalTitleView();
        }
        JSONObject navigation = parse(info.getNavigation());
        ITitleView titleView;
        if ("browser".equals(type)) {
            titleView = new BrowserTitle(info.getRmenu());
        } else if ("classical-blue".equals(navigation.getString("type"))) {
            titleView = new CQTitleView(hyView);
        } else {
            titleView = new NormalTitleView();
        }
        titleView.setParam(activity, navigation, TypefacesFactory.getHyTtf(activity));
        if ("navibar-transparent".equals(type)) {
            titleView.getTitleView().setBackgroundColor(Color.TRANSPARENT);
        }
        return titleView;
    }

    private JSONObject parse(String navigation) {
        try {
            JSONObject json = JSON.parseObject(navigation);
            if (json != null) {
                return json;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return new JSONObject();
    }
}
