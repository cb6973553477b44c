package com.raltalor.purple.storytellingengine.android.layout;

import android.content.Context;

/**
 * The {@code fit_inside} strategy: the whole stage is shown, as large as fits in the view, centred.
 */
public class DefaultResourceProvider extends ContentStorage {

    @Override
    public float resolveScale(final Context context, final int width, final int height, final int pageWidth,
            final int pageHeight, final int parentWidth, final int parentHeight) {
        return fitInside(width, height, parentWidth, parentHeight);
    }
}
