package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.raltalor.purple.android.commons.ResourceIds.StyleableResources;

/**
 * Subclass of {@link android.widget.FrameLayout} that maintains an aspect ratio.
 */
public class AspectRatioFrameLayout extends FrameLayout
{

    private float aspectRatio;

    private AspectRatio aspectRatioHelper;

    /**
     * Instantiates a new AspectRatioFrameLayout.
     *
     * @param context the context
     */
    public AspectRatioFrameLayout(Context context)
    {
        // This constructor does not read attributes, so aspectRatioHelper stays null until
        // setAspectRatio is called. Call it before the first measure.
        super(context);
    }

    /**
     * Instantiates a new AspectRatioFrameLayout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AspectRatioFrameLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new AspectRatioFrameLayout with a default style.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * set the aspect ratio
     *
     * @param aspectRatio the aspect ratio
     */
    public void setAspectRatio(float aspectRatio)
    {
        this.aspectRatio = aspectRatio;
        // There is no requestLayout here; the new ratio applies on the next measure pass.
        aspectRatioHelper = new AspectRatio(this.aspectRatio);
    }

    /**
     * Uses specific dimensions to determine the aspect ratio.
     *
     * @param w the width
     * @param h the height
     */
    public void setAspectRatioByDimensions(int w, int h)
    {
        // h must be non-zero. For example, 16 by 9 gives about 1.78.
        setAspectRatio((float) w / (float) h);
    }

    /**
     * read the attributes from the xml layout description file
     *
     * @param context the context
     * @param attrs   the attributes
     */
    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.AspectRatioLayout, 0, 0);
        try
        {
            int aspectRatioX = a.getInteger(StyleableResources.AspectRatioLayout_aspectRatioX, -1);
            int aspectRatioY = a.getInteger(StyleableResources.AspectRatioLayout_aspectRatioY, -1);
            // -1 marks a missing attribute. Both must be set and Y must be positive, otherwise the
            // ratio is 0. X may be 0.
            if (aspectRatioX != -1 && aspectRatioY != -1 && aspectRatioY > 0)
            {
                aspectRatio = (float) aspectRatioX / (float) aspectRatioY;
            }
            else
            {
                aspectRatio = 0;
            }
        }
        finally
        {
            // Recycled in finally, so the TypedArray is released even if reading throws.
            a.recycle();
        }
        aspectRatioHelper = new AspectRatio(aspectRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        aspectRatioHelper.measure(widthMeasureSpec, heightMeasureSpec);
        // Forced to EXACTLY so children are measured against the helper's size rather than the
        // parent's original specs.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(aspectRatioHelper.getMeasuredWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(aspectRatioHelper.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );
    }
}
