/*
 * Checks that LimitedSizeLinearLayout caps its measured width and height at the pixel maxima given
 * as XML attributes, and that it keeps the child's size when no attributes are given. Each case
 * builds a fresh layout and measures it through one helper.
 */
package com.lantalio.hy.view.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LimitedSizeLinearLayoutTest {

    /**
     * Adds one child of the given size to a vertical layout, measures it and returns {width,
     * height}. The layout passed in should have no children yet, so each case has only its own
     * child.
     */
    private static int[] measure(LimitedSizeLinearLayout layout, int childWidth, int childHeight) {
        Context context = layout.getContext();
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new View(context), new ViewGroup.LayoutParams(childWidth, childHeight));
        // AT_MOST 1000 is larger than every child used here, so any size below the child's comes
        // from the layout's own maxima and not from the parent spec.
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        layout.measure(spec, spec);
        return new int[] { layout.getMeasuredWidth(), layout.getMeasuredHeight() };
    }

    @Test
    public void sizeIsCappedByTheXmlMaxima() {
        Context context = QApplication.getContext();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pub_hy_maxWidth, "150px")
                .addAttribute(R.attr.pub_hy_maxHeight, "100px")
                .build();
        // A 300x50 child with a 150px width cap measures 150 wide, and its height of 50 stays
        // under the 100px height cap. The tall case mirrors this: 80 stays, 400 becomes 100.
        int[] wide = measure(new LimitedSizeLinearLayout(context, attrs), 300, 50);
        assertEquals(150, wide[0]);
        assertEquals(50, wide[1]);
        int[] tall = measure(new LimitedSizeLinearLayout(context, attrs), 80, 400);
        assertEquals(80, tall[0]);
        assertEquals(100, tall[1]);
        // Built without attributes, the layout has no limits and reports the child's full 300x400.
        int[] free = measure(new LimitedSizeLinearLayout(context), 300, 400);
        assertEquals(300, free[0]);
        assertEquals(400, free[1]);
    }
}
