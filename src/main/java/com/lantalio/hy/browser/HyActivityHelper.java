package com.lantalio.hy.browser;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.lantalio.hy.browser.view.HyView;

import java.util.LinkedList;

/**
 * The stack of pages (HyView) inside one web activity; the last one is on top. Each page's info is
 * kept in the activity's ActivityItem, which back-by-name and restore read.
 */
public class HyActivityHelper {

    private final FrameLayout layout;
    private final HyWebBaseActivity activity;
    private final LinkedList<HyView> views = new LinkedList<HyView>();
    private boolean animationable;

    public HyActivityHelper(FrameLayout layout, HyWebBaseActivity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    public void setAnimationable(boolean animationable) {
        this.animationable = animationable;
    }

    public HyView getCurrentHyView() {
        return views.peekLast();
    }

    /**
     * Puts the page on top, with its open animation when animation is on. The page below is told it
     * is hidden.
     */
    public void add(HyView view) {
        HyView below = getCurrentHyView();
        views.add(view);
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getActivityItem().addHyWebViewInfo(view.getWebViewInfo());
        if (animationable && view.getOpenAnimate() != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, view.getOpenAnimate()));
        }
        if (below != null) {
            below.onBeforeHide();
            below.onHide();
        }
    }

    /**
     * Closes the top page. Returns false, closing nothing, when it is the last one.
     */
    public boolean back() {
        if (views.size() <= 1) {
            return false;
        }
        remove(views.removeLast(), true);
        HyView current = getCurrentHyView();
        current.onBeforeShow();
        current.onShow();
        return true;
    }

    /**
     * Closes every page above the topmost one with this name. An unknown name changes nothing.
     */
    public void backTo(String name) {
        int index = -1;
        for (int i = views.size() - 1; i >= 0; i--) {
            String pageName = views.get(i).getName();
            if (!TextUtils.isEmpty(pageName) && pageName.equalsIgnoreCase(name)) {
                index = i;
                break;
            }
        }
        if (index < 0 || index == views.size() - 1) {
            return;
        }
        while (views.size() > index + 1) {
            remove(views.removeLast(), views.size() == index + 1);
        }
        HyView current = getCurrentHyView();
        current.onBeforeShow();
        current.onShow();
    }

    private void remove(final HyView view, boolean animate) {
        activity.getActivityItem().removeHyWebViewInfo(view.getWebViewInfo());
        view.onBeforeHide();
        view.onHide();
        Runnable detach = new Runnable() {
            @Override
            public void run() {
                layout.removeView(view);
                view.onDestroy();
            }
        };
        if (animate && view.getExitAnimate() != 0) {
            Animation animation = AnimationUtils.loadAnimation(activity, view.getExitAnimate());
            view.startAnimation(animation);
            layout.postDelayed(detach, animation.getDuration());
        } else {
            detach.run();
        }
    }

    public void notifyBeforeShow() {
        HyView current = getCurrentHyView();
        if (current != null) {
            current.onBeforeShow();
        }
    }

    public void notifyShow() {
        HyView current = getCurrentHyView();
        if (current != null) {
            current.onShow();
        }
    }

    public void notifyBeforeHide() {
        HyView current = getCurrentHyView();
        if (current != null) {
            current.onBeforeHide();
        }
    }

    public void notifyHide() {
        HyView current = getCurrentHyView();
        if (current != null) {
            current.onHide();
        }
    }

    /**
     * Destroys the pages of a finishing activity. Their infos stay in the ActivityItem, which a
     * recreated activity restores them from.
     */
    public void destroy() {
        for (HyView view : views) {
            view.onDestroy();
        }
        views.clear();
        layout.removeAllViews();
    }
}
