/*
 * Finds the floating "Debug" text view that the page adds as a direct child of hyWebView and taps
 * it with a synthetic down/up pair. It then checks that DebugActivity was started and that this
 * web view was handed to it through a static field.
 */
package com.lantalio.hy.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lantalio.hy.debug.fragment.DebugActivity;
import com.lantalio.hy.HyPageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugFloatViewControllerTest {

    @Test
    public void theWebViewsDebugButtonOpensDebugActivityForIt() {
        HyPageDriver page = HyPageDriver.open("https://m.site-a.example/i.html?hybridid=nb_imall");
        // If the text is on more than one child, the last matching child wins. If no child
        // matches, button stays null and the touch below throws.
        TextView button = null;
        for (int i = 0; i < page.hyWebView.getChildCount(); i++) {
            View child = page.hyWebView.getChildAt(i);
            if (child instanceof TextView && "Debug".contentEquals(((TextView) child).getText())) {
                button = (TextView) child;
            }
        }
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point (10, 10), 50 ms apart, so the button receives a tap rather
        // than a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals(DebugActivity.class.getName(),
                shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        // DebugActivity reads the web view from its static field, so the field must hold this
        // exact instance.
        assertSame(page.hyWebView, DebugActivity.mCurrentWebView);
    }
}
