/*
 * Holds the views of a progress-bar loading overlay, put together through its Build class. Each
 * setter stores one view and returns the builder for chaining, and build() passes them to the
 * private constructor, which rejects an incomplete set. Once built, the views cannot be replaced,
 * only read through the getters.
 */
package com.lantalio.hy.view.loading;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of a progress-bar loading overlay.
 */
public class AdViewParam {

    /**
     * The overlay's root view; unlike the other four it may be null, since the constructor's check
     * leaves it out.
     */
    private final View view;
    private final View loadingView;
    private final View failedView;
    private final TextView retryView;
    private final ProgressBar progressbar;

    private AdViewParam(Build build) {
        this.view = build.view;
        this.loadingView = build.loadingView;
        this.failedView = build.failedView;
        this.retryView = build.retryView;
        this.progressbar = build.progressbar;
        // The loading, failed, retry and progress views must all be set, or building throws
        // IllegalArgumentException listing every value, nulls included. For example, a builder
        // without setProgressbar fails here.
        if (loadingView == null || failedView == null || retryView == null || progressbar == null) {
            throw new IllegalArgumentException("AdViewParam error {" + view + ", " + loadingView + ", " + failedView
                    + ", " + retryView + ", " + progressbar + "}");
        }
    }

    public static class Build {
        private View view;
        private View loadingView;
        private View failedView;
        private TextView retryView;
        private ProgressBar progressbar;

        public Build setView(View view) {
            this.view = view;
            return this;
        }

        public Build setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Build setFailedView(View failedView) {
            this.failedView = failedView;
            return this;
        }

        public Build setRetryView(TextView retryView) {
            this.retryView = retryView;
            return this;
        }

        public Build setProgressbar(ProgressBar progressbar) {
            this.progressbar = progressbar;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current fields, so one builder can
         * produce several.
         */
        public AdViewParam build() {
            return new AdViewParam(this);
        }
    }

    public View getView() {
        return view;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getFailedView() {
        return failedView;
    }

    public TextView getRetryView() {
        return retryView;
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }
}
