package com.lantalio.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

/**
 * Text styling helpers.
 */
public class TextUtil {

    /**
     * Joins before, target and after (null parts are left out) and sets target's text size to
     * size, in dip when dip is true, else in pixels.
     */
    public static CharSequence toSize(String before, String target, String after, int size, boolean dip) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(before)) {
            builder.append(before);
        }
        if (!TextUtils.isEmpty(target)) {
            int start = builder.length();
            builder.append(target);
            builder.setSpan(new AbsoluteSizeSpan(size, dip), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(after)) {
            builder.append(after);
        }
        return builder;
    }
}
