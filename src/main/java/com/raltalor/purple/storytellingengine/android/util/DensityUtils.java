package com.raltalor.purple.storytellingengine.android.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between density-independent pixels (the unit of page documents' effect sizes) and screen pixels.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static float toPixels(final Context context, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float toDp(final Context context, final float pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }
}
