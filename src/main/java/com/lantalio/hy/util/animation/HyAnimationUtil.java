package com.lantalio.hy.util.animation;

import com.lantalio.hy.base.R;

/**
 * The framework's page animations (anim resources).
 */
public class HyAnimationUtil {

    private static final HyAnimationUtil instance = new HyAnimationUtil();

    public static HyAnimationUtil getInstance() {
        return instance;
    }

    public int slideInRight() {
        return R.anim.pub_hy_slide_in_right;
    }

    public int slideOutRight() {
        return R.anim.pub_hy_slide_out_right;
    }

    /**
     * Keeps the page below in place while another one opens over it.
     */
    public int fadeStay() {
        return R.anim.pub_hy_fade_stay;
    }
}
