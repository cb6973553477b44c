/*
 * Reads aspectRatioX and aspectRatioY from the layout attributes into a width-to-height ratio and
 * wraps it in an AspectRatio helper. On each measure pass the helper turns the parent's specs into
 * a size that PercentRelativeLayout is then forced to use. readAttributes must run before
 * onMeasure, because onMeasure reads the helper that readAttributes creates.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;

import com.raltalor.purple.android.commons.ResourceIds.StyleableResources;

/**
 * {@code AspectRatioRelativeLayout} is a subclass of {@link android.support.percent.PercentRelativeLayout} that will
 * constrain its measured dimensions to the aspect ratio given in its layout attributes.
 */
public class AspectRatioRelativeLayout extends PercentRelativeLayout {

    private float aspectRatio;

    private AspectRatio aspectRatioHelper;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.AspectRatioLayout, 0, 0);
        try {
            int aspectRatioX = a.getInteger(StyleableResources.AspectRatioLayout_aspectRatioX, -1);
            int aspectRatioY = a.getInteger(StyleableResources.AspectRatioLayout_aspectRatioY, -1);
            // X and Y default to -1 when absent. A missing value, or a Y of zero or less, gives a
            // ratio of 0. For example, 16 and 9 give about 1.78.
            if (aspectRatioX != -1 && aspectRatioY != -1 && aspectRatioY > 0) {
                aspectRatio = (float) aspectRatioX / (float) aspectRatioY;
            } else {
                aspectRatio = 0;
            }
        } finally {
            // TypedArray instances are pooled, so this one is recycled even if reading fails.
            a.recycle();
        }
        aspectRatioHelper = new AspectRatio(aspectRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        aspectRatioHelper.measure(widthMeasureSpec, heightMeasureSpec);
        // Both specs are EXACTLY, so children are laid out against the helper's size instead of
        // the parent's original constraints.
        super.onMeasure(MeasureSpec.makeMeasureSpec(aspectRatioHelper.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(aspectRatioHelper.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

}
