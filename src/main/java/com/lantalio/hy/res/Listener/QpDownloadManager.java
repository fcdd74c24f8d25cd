package com.lantalio.hy.res.Listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listeners waiting for the offline package of a hybrid id.
 */
public class QpDownloadManager {

    public interface QpDownloadListener {
        void onDownloaded(String hybridId);
    }

    private static final QpDownloadManager INSTANCE = new QpDownloadManager();

    private final Map<String, QpDownloadListener> listeners = new ConcurrentHashMap<>();

    private QpDownloadManager() {
    }

    public static QpDownloadManager getInstance() {
        return INSTANCE;
    }

    public void registerQpDownloadListener(String hybridId, QpDownloadListener listener) {
        if (hybridId != null && listener != null) {
            listeners.put(hybridId, listener);
        }
    }

    public void unRegisterQpDownloadListener(String hybridId) {
        if (hybridId != null) {
            listeners.remove(hybridId);
        }
    }
}
