package com.lantalio.hy.view.loading;

import android.content.Context;

/**
 * Makes the views of the loading overlay with a progress bar.
 */
public interface IAdLoadingView {
    AdViewParam createAdLoadingView(Context context);
}
