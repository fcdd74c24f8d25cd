package com.lantalio.hy.filter;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.util.QunarWebResourceResponse;

/**
 * Asked by the web view for every navigation and resource request; the first filter that takes
 * it wins.
 */
public interface IFilter {

    /**
     * @return true when the filter handled the navigation itself
     */
    boolean shouldOverrideUrlLoading(IHyWebView view, String url);

    /**
     * @param flag the request method
     * @return the response to give instead of loading the url, or null
     */
    QunarWebResourceResponse shouldInterceptRequest(IHyWebView view, String url, String flag);
}
