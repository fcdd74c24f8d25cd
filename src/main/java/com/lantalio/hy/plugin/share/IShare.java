package com.lantalio.hy.plugin.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The app's share channel, handed to the framework by BrowserFreeInit.Build.setShare.
 */
public interface IShare {

    /**
     * @param params the page's share parameters (JSON)
     */
    void share(Context context, String actionType, Bitmap imgBitmap, String params, IShareCallback callback);

    void share(Context context, String actionType, String text, String link, String imgUrl, Bitmap imgBitmap);
}
