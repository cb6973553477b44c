package com.raltalor.purple.storytellingengine.android.layout;

import android.content.Context;

/**
 * The {@code fit_container} strategy: one page of the stage fills the view; what is beyond it is reached by
 * scrolling or paging.
 */
public class FitContainerLayout extends ContentStorage {

    @Override
    public float resolveScale(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight, final int parentWidth, final int parentHeight) {
        final int w = pageWidth > 0 ? pageWidth : width;
        final int h = pageHeight > 0 ? pageHeight : height;
        if (w <= 0 || h <= 0 || parentWidth <= 0 || parentHeight <= 0) {
            return 1f;
        }
        return Math.max((float) parentWidth / w, (float) parentHeight / h);
    }
}
