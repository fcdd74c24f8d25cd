package com.lantalio.hy.res.Listener;

/**
 * The listeners waiting for the offline package of a hybrid id. None is registered, so a page's
 * unregistering when it closes has nothing to remove.
 */
public class QpDownloadManager {

    private static final QpDownloadManager INSTANCE = new QpDownloadManager();

    private QpDownloadManager() {
    }

    public static QpDownloadManager getInstance() {
        return INSTANCE;
    }

    public void unRegisterQpDownloadListener(String hybridId) {
    }
}
