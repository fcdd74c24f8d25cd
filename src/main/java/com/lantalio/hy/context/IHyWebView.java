package com.lantalio.hy.context;

import android.content.Context;

import com.lantalio.hy.Project;
import com.lantalio.hy.hywebview.HyWebViewInfo;

import java.util.Set;

/**
 * A hybrid web page as plugins, the bridge and the page container see it.
 */
public interface IHyWebView {

    Context getContext();

    HyWebViewInfo getHyWebViewInfo();

    Project getProject();

    /**
     * The page's own url (never a javascript: call made on it).
     */
    String getUrl();

    void loadUrl(String url);

    void reload();

    /**
     * The page statuses of this page; callbacks may add or remove statuses while it is iterated.
     */
    Set<IHyPageStatus> getHyPageStatusSet();

    void addHyPageStatus(IHyPageStatus status);

    void removePageStatus(IHyPageStatus status);

    PluginHandler getPluginHandler();
}
