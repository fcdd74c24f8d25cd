package com.lantalio.qav.protocol;

/**
 * Holds the id of the current native page; every protocol line carries it.
 */
public class BossID {

    private static volatile String pageId = "";

    public static void setPageId(String id) {
        pageId = id == null ? "" : id;
    }

    public static String getPageId() {
        return pageId;
    }
}
