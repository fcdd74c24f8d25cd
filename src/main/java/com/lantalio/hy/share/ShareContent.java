package com.lantalio.hy.share;

/**
 * What a share uses where the page gave nothing.
 */
public class ShareContent {
    /** The mini program's original id (placeholder, like WeChatUtil's app id). */
    public static final String DEFAULT_MINIPROGRAM_ID = "YOUR_MINIPROGRAM_ID";
    public static final String DEFAULT_MINIPROGRAM_PATH = "pages/index/index";
    public static final String DEFAULT_TITLE = "小贝合作";
    public static final String DEFAULT_CONTENT = "小贝合作";
    public static final String DEFAULT_URL = "https://app.example/app/home/index";
}
