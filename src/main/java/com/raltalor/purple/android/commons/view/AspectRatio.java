package com.raltalor.purple.android.commons.view;

import android.view.View.MeasureSpec;

/**
 * Measures a view so that its width divided by its height keeps a given aspect ratio, within the bounds that the
 * parent's measure specs allow. A ratio of 0 or less keeps no ratio: the view takes the size offered.
 */
final class AspectRatio {

    private final float aspectRatio;

    private int measuredWidth;

    private int measuredHeight;

    AspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Measures for the aspect ratio this helper was made with.
     */
    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio <= 0) {
            measuredWidth = width;
            measuredHeight = height;
        } else if (widthMode != MeasureSpec.UNSPECIFIED) {
            fit(width, Math.round(width / aspectRatio), aspectRatio, widthMeasureSpec, heightMeasureSpec);
        } else if (heightMode != MeasureSpec.UNSPECIFIED) {
            fit(Math.round(height * aspectRatio), height, aspectRatio, widthMeasureSpec, heightMeasureSpec);
        } else {
            measuredWidth = 0;
            measuredHeight = 0;
        }
    }

    /**
     * Measures a drawable of the given intrinsic size and aspect ratio: with wrapContent it keeps its intrinsic size
     * as long as that fits, else it fills the width offered (or the height, if the width is open); either way it
     * shrinks, keeping its ratio, to stay within the bounds offered.
     */
    void measureDrawable(int widthMeasureSpec, int heightMeasureSpec, float aspect, int intrinsicWidth,
            int intrinsicHeight, boolean wrapContent) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspect <= 0 || Float.isNaN(aspect) || Float.isInfinite(aspect)) {
            measuredWidth = widthMode == MeasureSpec.UNSPECIFIED ? Math.max(intrinsicWidth, 0) : width;
            measuredHeight = heightMode == MeasureSpec.UNSPECIFIED ? Math.max(intrinsicHeight, 0) : height;
        } else if (wrapContent || (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)) {
            fit(intrinsicWidth, intrinsicHeight, aspect, widthMeasureSpec, heightMeasureSpec);
        } else if (widthMode != MeasureSpec.UNSPECIFIED) {
            fit(width, Math.round(width / aspect), aspect, widthMeasureSpec, heightMeasureSpec);
        } else {
            fit(Math.round(height * aspect), height, aspect, widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fit(int width, int height, float ratio, int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        if (width > maxWidth) {
            width = maxWidth;
            height = Math.round(width / ratio);
        }
        if (height > maxHeight) {
            height = maxHeight;
            width = Math.round(height * ratio);
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }
}
