package com.lantalio.hy.browser.view.title;

import com.alibaba.fastjson.JSONObject;

/**
 * Told of a title bar button click: {button: the button's tag, ...}.
 */
public interface TitleListener {
    void onClick(JSONObject data);
}
