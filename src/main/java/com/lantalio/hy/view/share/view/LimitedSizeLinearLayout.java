/*
 * LinearLayout that caps its measured width and height at limits read from XML attributes. It
 * measures normally first. Only when a limit is exceeded does it measure again with an exact size
 * equal to that limit.
 */
package com.lantalio.hy.view.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lantalio.hy.base.R;

public class LimitedSizeLinearLayout extends LinearLayout {

    /**
     * Integer.MAX_VALUE, also the attribute default, means no limit on that side.
     */
    int mMaxHeight = Integer.MAX_VALUE;
    int mMaxWidth = Integer.MAX_VALUE;

    public LimitedSizeLinearLayout(Context context) {
        this(context, null);
    }

    public LimitedSizeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        final TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.pub_hy_limitedSizeLinearLayout);
        mMaxHeight = tArray.getDimensionPixelSize(R.styleable.pub_hy_limitedSizeLinearLayout_pub_hy_maxHeight, Integer.MAX_VALUE);
        mMaxWidth = tArray.getDimensionPixelSize(R.styleable.pub_hy_limitedSizeLinearLayout_pub_hy_maxWidth, Integer.MAX_VALUE);
        tArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets children measure under the parent's own specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);// 让子view去测量
        int width = getMeasuredWidth();  //获取测量后的宽和高
        int height = getMeasuredHeight();
        boolean measure = false;
        // For example, a measured width of 500 with a max of 300 becomes an EXACTLY spec of 300,
        // so the children are measured again within 300.
        if (width > mMaxWidth) {
            width = mMaxWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            measure = true;
        }
        if (height > mMaxHeight) {
            height = mMaxHeight;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            measure = true;
        }


        // The second pass runs only when a limit was hit; a dimension still within its limit keeps
        // the spec it was given.
        if (measure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
