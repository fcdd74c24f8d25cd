package com.lantalio.hy.res.Listener;

import com.lantalio.hy.res.model.HybridInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listeners waiting for the offline package of a hybrid id.
 */
public class QpDownloadManager {

    public interface QpDownloadListener {
        void onDownloaded(HybridInfo info);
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

    /**
     * Tells the listener of the package's hybrid id that it is there.
     */
    public void notifyDownloaded(HybridInfo info) {
        QpDownloadListener listener = info == null ? null : listeners.remove(info.hybridId);
        if (listener != null) {
            listener.onDownloaded(info);
        }
    }
}
