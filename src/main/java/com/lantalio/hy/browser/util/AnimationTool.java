/*
 * Maps a page's hy animation name to its enter and exit animation resources, and slides a title
 * bar in from the top or out to the top. The four header methods, two for each page type, all go
 * through moveHeader, which keeps the shared AnimationStatus current while the bar moves and
 * answers the page's call id with success only after the slide ends.
 */
package com.lantalio.hy.browser.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.browser.view.xiaobeiHyView;
import com.lantalio.hy.util.animation.HyAnimationUtil;

/**
 * Page animations by their hy name, and the title bar's show and hide animations.
 */
public class AnimationTool {

    /**
     * {enter, exit} animation resources of a page; "none" has neither.
     */
    public static int[] getAnimate(String animate) {
        // Only the exact name "none" gives no animation, with 0 meaning no resource; every other
        // name, null included, gets the slide-from-right pair.
        if ("none".equals(animate)) {
            return new int[] {0, 0};
        }
        HyAnimationUtil util = HyAnimationUtil.getInstance();
        return new int[] {util.slideInRight(), util.slideOutRight()};
    }

    public static void showHeader(final HyView hyView, View header, int duration, final String id,
            AnimationStatus status) {
        moveHeader(header, true, duration, status, new Runnable() {
            @Override
            public void run() {
                // The success answer for call id goes out only once the slide has ended, so the
                // page can wait on it before relying on the bar's new place.
                hyView.responseSuccess(id, null);
            }
        });
    }

    public static void hideHeader(final HyView hyView, View header, int duration, final String id,
            AnimationStatus status) {
        moveHeader(header, false, duration, status, new Runnable() {
            @Override
            public void run() {
                hyView.responseSuccess(id, null);
            }
        });
    }

    public static void showHeader(final xiaobeiHyView hyView, View header, int duration, final String id,
            AnimationStatus status) {
        moveHeader(header, true, duration, status, new Runnable() {
            @Override
            public void run() {
                hyView.responseSuccess(id, null);
            }
        });
    }

    public static void hideHeader(final xiaobeiHyView hyView, View header, int duration, final String id,
            AnimationStatus status) {
        moveHeader(header, false, duration, status, new Runnable() {
            @Override
            public void run() {
                hyView.responseSuccess(id, null);
            }
        });
    }

    /**
     * Slides the header in from the top or out to the top. The status is willShow/willHide while
     * it moves and show/hide once it ends, when done runs.
     */
    private static void moveHeader(final View header, final boolean show, int duration,
            final AnimationStatus status, final Runnable done) {
        // Any status other than "show" or "hide", such as "willShow", means a slide is still
        // running.
        status.setStatus(show ? "willShow" : "willHide");
        // The offset is the bar's own height negated: a 150 px bar rests at -150, just above its
        // top edge. A bar that has no height yet gets offset 0 and does not move.
        float offset = -header.getHeight();
        if (show) {
            // Placing the bar at the offset before making it visible keeps it from flashing at its
            // resting place for a frame.
            header.setTranslationY(offset);
            header.setVisibility(View.VISIBLE);
        }
        header.animate().translationY(show ? 0 : offset).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener, so clearing it stops a later
                        // animate() on this header from running this end code again.
                        header.animate().setListener(null);
                        if (!show) {
                            header.setVisibility(View.GONE);
                        }
                        // The translation goes back to 0 after either slide: a hidden bar is GONE,
                        // so nothing shows, and the next show moves it to the offset again.
                        header.setTranslationY(0);
                        status.setStatus(show ? "show" : "hide");
                        done.run();
                    }
                });
    }
}
