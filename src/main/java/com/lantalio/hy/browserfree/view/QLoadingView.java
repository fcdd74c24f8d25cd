/*
 * Builds a loading screen from xiaobei_browser_loading and returns its root, white page, frame
 * animation, failure container and retry button in a LoadingViewParam. Unlike QAdLoadingView it
 * passes no progress bar and supplies an AnimationDrawable instead.
 */
package com.lantalio.hy.browserfree.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalio.hy.browserfree.R;
import com.lantalio.hy.view.loading.ILoadingView;
import com.lantalio.hy.view.loading.LoadingViewParam;

public class QLoadingView implements ILoadingView {

	@Override
	public LoadingViewParam createLoadingView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.xiaobei_browser_loading, null);
		View loadingView = rootView.findViewById(R.id.pub_hy_whitepage);
		View failed =  rootView.findViewById(R.id.bf_network_failed);
		// bf_network_failed must be a NetworkFailedContainer in this layout, or the cast throws.
		TextView btnRetry = ((NetworkFailedContainer)failed).getBtnNetworkFailed();
		ImageView imageView = (ImageView) rootView.findViewById(R.id.xiaobei_loading_view);
		// The animation list is set as the background so getBackground returns an
		// AnimationDrawable; it is not started here, only handed over.
		imageView.setBackgroundResource(R.drawable.loading_animation_list);
		AnimationDrawable loading = (AnimationDrawable) imageView.getBackground();

		LoadingViewParam.Build build =  new LoadingViewParam.Build();
		build.setView(rootView);
		build.setLoadingView(loadingView);
		build.setAnimationDrawable(loading);
		build.setFailedView(failed);
		build.setRetryView(btnRetry);
		return build.build();
	}

}
