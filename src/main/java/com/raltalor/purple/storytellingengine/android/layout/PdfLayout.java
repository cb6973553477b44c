package com.raltalor.purple.storytellingengine.android.layout;

import android.content.Context;

/**
 * The {@code pdf} strategy: the whole page is shown centred, as large as fits, and the reader zooms it.
 */
public class PdfLayout extends ContentStorage {

    @Override
    public float resolveScale(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight, final int parentWidth, final int parentHeight) {
        return fitInside(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean isScrollingForced() {
        return true;
    }

    @Override
    public boolean isScalable() {
        return true;
    }
}
