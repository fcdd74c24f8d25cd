/*
 * Builds a HyLoadingWebView with the ad loadview type and walks its AdLoadingViewController
 * through the loading, failed, retry and hidden states, checking the white page, progress bar and
 * failed view after each step. Retry is clicked twice. The shadow ConnectivityManager first
 * reports a disconnected Wi-Fi network and then a connected one, and a reload is expected only in
 * the second case.
 */
package com.lantalio.hy.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.browserfree.R;
import com.lantalio.hy.hywebview.HyLoadingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoadingViewControllerTest {

    @Test
    public void adOverlaySwitchesStatesAndRetriesOnlyWhenOnline() {
        Context context = QApplication.getContext();
        HyLoadingWebView page = new HyLoadingWebView(context);
        // Must come before getILoadingViewController, because the controller class checked next
        // follows the type set here.
        page.setLoadviewType(HyLoadingWebView.LOADVIEW_AD);
        ILoadingViewController controller = page.getILoadingViewController();
        assertTrue(controller instanceof AdLoadingViewController);
        View loading = page.findViewById(R.id.pub_hy_whitepage);
        ProgressBar progress = (ProgressBar) page.findViewById(R.id.atom_browser_progressBar);
        View failed = page.findViewById(R.id.bf_network_failed);
        View retry = page.findViewById(R.id.bf_btn_retry);

        controller.setLoadingState();
        // The value goes straight to the progress bar, which reads back 40.
        controller.setProgress(40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(40, progress.getProgress());
        assertEquals(View.GONE, failed.getVisibility());

        controller.setFailedState();
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // The failed state hides the progress bar as well as the loading page.
        assertEquals(View.GONE, progress.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, network type, subtype, availability flag and
        // state. Here availability is false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        retry.performClick();
        // While offline, the click keeps the failed view and does not reload.
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(0, shadowOf(page.getHyWebView().getWebView()).getReloadInvocations());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        // While online, the click shows loading again, hides the failed view and reloads. The
        // reload count is 1 because the offline click added nothing.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(1, shadowOf(page.getHyWebView().getWebView()).getReloadInvocations());

        // Clears both the loading view and the failed view.
        controller.hideLoding();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
    }
}
