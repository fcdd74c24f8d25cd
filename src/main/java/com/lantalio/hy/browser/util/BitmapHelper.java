/*
 * Converts dip to whole pixels, rounding: 50 at density 2.0 gives 100.
 */
package com.lantalio.hy.browser.util;

import android.content.Context;

public class BitmapHelper {

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
