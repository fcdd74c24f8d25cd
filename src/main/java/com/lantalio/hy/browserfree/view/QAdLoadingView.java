/*
 * Builds the ad loading screen from atom_browser_loading and returns its root, white page,
 * progress bar, failure container and retry button in an AdViewParam.
 */
package com.lantalio.hy.browserfree.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantalio.hy.browserfree.R;
import com.lantalio.hy.view.loading.AdViewParam;
import com.lantalio.hy.view.loading.IAdLoadingView;

public class QAdLoadingView implements IAdLoadingView {

	@Override
	public AdViewParam createAdLoadingView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.atom_browser_loading, null);
		View loadingView = rootView.findViewById(R.id.pub_hy_whitepage);
		ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.atom_browser_progressBar);
		View failed =  rootView.findViewById(R.id.bf_network_failed);
		// The cast requires bf_network_failed in this layout to be a NetworkFailedContainer; any
		// other view type throws ClassCastException here.
		TextView btnRetry = ((NetworkFailedContainer)failed).getBtnNetworkFailed();
		
		AdViewParam.Build build =  new AdViewParam.Build();
		build.setView(rootView);
		build.setLoadingView(loadingView);
		build.setFailedView(failed);
		build.setProgressbar(progressBar);
		build.setRetryView(btnRetry);
		
		return build.build();
	}

}
