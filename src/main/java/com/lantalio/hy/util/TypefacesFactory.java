/*
 * Loads the icon font from assets once and keeps it for the life of the process.
 */
package com.lantalio.hy.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The framework's icon font (asset fonts/hy_iconfont.ttf), loaded once.
 */
public class TypefacesFactory {

    private static final String HY_TTF = "fonts/hy_iconfont.ttf";

    private static Typeface hyTtf;

    /**
     * Being synchronized means threads racing on the first call load the font only once. The
     * application context keeps the cached typeface from holding on to an activity.
     */
    public static synchronized Typeface getHyTtf(Context context) {
        if (hyTtf == null) {
            hyTtf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), HY_TTF);
        }
        return hyTtf;
    }
}
