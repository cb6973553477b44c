/*
 * Holds on to its shadow and fill layers so callers can recolor, rescale or reset them after
 * construction; either may be null, and every method checks before forwarding.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.drawable.LayerDrawable;

/**
 * Represents a LayerDrawable consisting out of drawable for the {@link CutoutColorDrawable}
 * plus drawable for the {@link ShadowDrawable}.
 */
public class ShadowLayerDrawable extends LayerDrawable {

    private final ShadowDrawable shadow;
    private final CutoutColorDrawable fill;

    public ShadowLayerDrawable (ShadowDrawable shadow, CutoutColorDrawable fill) {
        // Only non-null layers reach LayerDrawable, drawn with the shadow below the fill.
        super(ShadowDrawableFactory.filterNonNull(shadow, fill));
        this.shadow = shadow;
        this.fill = fill;
    }

    public int getColor() {
        // Reports 0 when there is no fill layer.
        return (fill != null) ? fill.getColor() : 0;
    }

    public void setColor(int color) {
        if (fill != null) {
            fill.setColor(color);
        }
    }

    public void resetShadow() {
        if (shadow != null) {
            shadow.cancelPendingUpdates();
        }
    }

    public void setScale(float scale) {
        if (shadow != null) {
            shadow.setScale(scale);
        }
        if (fill != null) {
            fill.setScale(scale);
        }
    }

    public ShadowDrawable getShadow() {
        return this.shadow;
    }
}
