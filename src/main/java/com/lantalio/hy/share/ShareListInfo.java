package com.lantalio.hy.share;

import java.util.List;

/**
 * The share data that ShareCustomUtils.setData reads (bound from XShare's JSON by field name).
 */
public class ShareListInfo {

    public List<ShareListItem> shareListItems;

    public static class ShareListItem {
        /** ShareCustomUtils.SHARE_CHANNEL_WECHAT_FRIENDS or SHARE_CHANNEL_WECHAT_TIMELINE. */
        public String channelKey;
        public String miniProgramUserName;
        public String miniProgramPath;
        public String miniProgramTitle;
        public String miniProgramMsg;
        public String miniProgramImageUrl;
        /** "test", "preview" or else the release build. */
        public String miniProgramType;
        public String miniProgramWebPageUrl;
        public String shareWebPageTitle;
        public String shareWebPageMsg;
        public String shareWebPageImgUrl;
        public String shareWebPageUrl;
    }
}
