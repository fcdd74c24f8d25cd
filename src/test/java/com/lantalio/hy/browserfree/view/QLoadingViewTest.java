/*
 * Builds the loading view from the application context and checks that the returned param ties its
 * parts together. The white-page view must be the same object found in the inflated layout. The
 * animation must have more than one frame. The failed panel's retry button must be the object
 * reported as the retry view, and it must show text.
 */
package com.lantalio.hy.browserfree.view;

import android.content.Context;
import android.widget.TextView;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.browserfree.R;
import com.lantalio.hy.view.loading.LoadingViewParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QLoadingViewTest {

    @Test
    public void loadingPageHasItsAnimationAndTheFailedPanelsRetryButton() {
        Context context = QApplication.getContext();
        LoadingViewParam param = new QLoadingView().createLoadingView(context);
        // assertSame checks identity, so the param must hold the very view from the layout, not a
        // copy.
        assertSame(param.getView().findViewById(R.id.pub_hy_whitepage), param.getLoadingView());
        assertTrue(param.getAnimationDrawable().getNumberOfFrames() > 1);
        // The cast makes the test fail with a ClassCastException if the failed view is of any
        // other type.
        NetworkFailedContainer failed = (NetworkFailedContainer) param.getFailedView();
        assertSame(failed.getBtnNetworkFailed(), param.getRetryView());
        assertSame(failed.findViewById(R.id.bf_btn_retry), param.getRetryView());
        assertTrue(((TextView) param.getRetryView()).getText().length() > 0);
    }
}
