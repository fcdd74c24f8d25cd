package com.lantalio.hy.view.loading;

import android.content.Context;

/**
 * Makes the views of the loading overlay.
 */
public interface ILoadingView {
    LoadingViewParam createLoadingView(Context context);
}
