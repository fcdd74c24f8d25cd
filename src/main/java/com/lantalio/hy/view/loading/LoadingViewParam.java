/*
 * Holder for the views a loading screen switches between, created through the nested Build class.
 * The constructor refuses to create an instance unless the loading, failed and retry views are all
 * set. The main view and the animation may stay null.
 */
package com.lantalio.hy.view.loading;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

/**
 * 加载初始值
 */
public class LoadingViewParam {

	private View view;
	private View loadingView = null;
	private View failedView = null;
	private View retryView = null;
	private AnimationDrawable animationDrawable = null;
	/**
	 * Copies the builder's values once, so later setter calls on the same builder do not change an
	 * instance already built.
	 */
	private LoadingViewParam(Build build) {
		this.view = build.view;
		this.loadingView = build.loadingView;
		this.failedView = build.failedView;
		this.retryView = build.retryView;
		this.animationDrawable = build.animationDrawable;
		// The exception message prints all four views, so the missing ones show as null.
		if(loadingView==null||failedView==null||retryView==null){
			throw new IllegalArgumentException("LoadingViewParam error {"+view+", "+loadingView+", "+failedView+", "+retryView+"}");
		}
	}

	public static class Build {
		private View view;
		private View loadingView = null;
		private View failedView = null;
		private View retryView = null;
		private AnimationDrawable animationDrawable = null;

		public Build() {
		}

		/**
		 * Returns nothing, so it cannot be chained with the other setters and must be called as a
		 * separate statement.
		 */
		public void setAnimationDrawable(AnimationDrawable animationDrawable) {
			this.animationDrawable = animationDrawable;
		}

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

		public Build setRetryView(View retryView) {
			this.retryView = retryView;
			return this;
		}

		/**
		 * Throws IllegalArgumentException if the loading, failed or retry view was not set.
		 */
		public LoadingViewParam build() {
			return new LoadingViewParam(this);
		}
	}

	public AnimationDrawable getAnimationDrawable() {
		return this.animationDrawable;
	}

	public View getView() {
		return this.view;
	}

	public View getLoadingView() {
		return this.loadingView;
	}

	public View getFailedView() {
		return this.failedView;
	}

	public View getRetryView() {
		return this.retryView;
	}
}
