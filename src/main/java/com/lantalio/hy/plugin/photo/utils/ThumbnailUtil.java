package com.lantalio.hy.plugin.photo.utils;

import android.text.TextUtils;

/**
 * Reads the quality and maxPixel parameters of uploadImage.v1.
 */
public class ThumbnailUtil {

    /**
     * A JPEG quality 0..100 from a number or one of original (100), high (90), middle (60), low
     * (40); -1 for anything else.
     */
    public static int parseQuality(String quality) {
        if ("original".equals(quality)) {
            return 100;
        } else if ("high".equals(quality)) {
            return 90;
        } else if ("middle".equals(quality)) {
            return 60;
        } else if ("low".equals(quality)) {
            return 40;
        }
        try {
            int value = Integer.parseInt(quality.trim());
            return value >= 0 && value <= 100 ? value : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The longest side in pixels, -1 (or an empty value) for no limit; -2 for anything else.
     */
    public static int parseMaxPixel(String maxPixel) {
        if (TextUtils.isEmpty(maxPixel)) {
            return -1;
        }
        try {
            int value = Integer.parseInt(maxPixel.trim());
            return value > 0 || value == -1 ? value : -2;
        } catch (Exception e) {
            return -2;
        }
    }
}
