package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.raltalor.purple.android.commons.ResourceIds.StyleableResources;

/**
 * Subclass of {@link android.widget.ImageView} that measures itself using its intrinsic width and height, but limits
 * its dimensions using standard ImageView restrictions (e.g., does not grow or shrink beyond the maximum values
 * allowed).
 */
public class DynamicImageView extends AppCompatImageView {

    private final AspectRatio sizer = new AspectRatio(1.0f);

    private final boolean wrapContent;

    public DynamicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read once and recycled at once, so wrapContent is fixed for the lifetime of the view.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableResources.DynamicImageView, defStyleAttr, 0);

        wrapContent = array.getBoolean(StyleableResources.DynamicImageView_wrap, false);

        array.recycle();
    }

    public DynamicImageView(Context context) {
        this(context, null);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int intrinsicW = d.getIntrinsicWidth();
            int intrinsicH = d.getIntrinsicHeight();

            // A drawable with no intrinsic size reports -1 for both dimensions, which gives an
            // aspect of 1. An intrinsic height of 0 gives an infinite or NaN aspect.
            float aspect = (float) intrinsicW / intrinsicH;

            int measuredW;
            int measuredH;

            sizer.measureDrawable(widthMeasureSpec, heightMeasureSpec, aspect, intrinsicW, intrinsicH, wrapContent);

            measuredW = sizer.getMeasuredWidth();
            measuredH = sizer.getMeasuredHeight();

            // Clamp to the view's minimum and maximum size.
            measuredW = Math.max(getMinimumWidth(), Math.min(measuredW, getMaxWidth()));
            // For both dimensions, the minimum wins if it is larger than the maximum.
            measuredH = Math.max(getMinimumHeight(), Math.min(measuredH, getMaxHeight()));

            // Set directly without calling super, so ImageView's own sizing is bypassed.
            setMeasuredDimension(measuredW, measuredH);
        }
        else {
            // No drawable: take exactly the size offered by the parent.
            int measuredW = MeasureSpec.getSize(widthMeasureSpec);
            int measuredH = MeasureSpec.getSize(heightMeasureSpec);
            // The parent's mode is discarded, so an AT_MOST limit is filled completely.
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredH, MeasureSpec.EXACTLY));
        }

    }

}
