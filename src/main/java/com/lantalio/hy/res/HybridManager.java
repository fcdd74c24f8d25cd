package com.lantalio.hy.res;

import android.text.TextUtils;

import com.lantalio.hy.res.model.HybridInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offline packages the app holds, by hybrid id.
 */
public class HybridManager {

    private static final HybridManager INSTANCE = new HybridManager();

    private final Map<String, HybridInfo> infos = new ConcurrentHashMap<>();

    private HybridManager() {
    }

    public static HybridManager getInstance() {
        return INSTANCE;
    }

    public void addHybridInfo(HybridInfo info) {
        if (info != null && !TextUtils.isEmpty(info.hybridId)) {
            infos.put(info.hybridId, info);
        }
    }

    /**
     * @return the package of the hybrid id, or null
     */
    public HybridInfo getHybridInfoById(String hybridId) {
        return TextUtils.isEmpty(hybridId) ? null : infos.get(hybridId);
    }

    /**
     * @return the hybrid id of the package whose url the given url starts with, or null
     */
    public String getHybrididByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (HybridInfo info : infos.values()) {
            if (!TextUtils.isEmpty(info.url) && url.startsWith(info.url)) {
                return info.hybridId;
            }
        }
        return null;
    }
}
