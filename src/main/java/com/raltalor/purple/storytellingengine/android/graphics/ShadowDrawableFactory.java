/*
 * Builds the two drawables for a text style, a layered shadow-plus-fill drawable and a stroke
 * border, and supplies the null filter that lets ShadowLayerDrawable accept missing layers.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.ArrayList;

/**
 * Factory for creating the shadow layer and border drawables of a style.
 */
public final class ShadowDrawableFactory {

    private ShadowDrawableFactory() {
    }

    /**
     * A part can be null, e.g. StrokeDrawable.create returns null for a non-positive font size;
     * both wrappers are still built and returned together.
     */
    public static Pair<ShadowLayerDrawable, BorderDrawable> createDrawables (StorytellingEngine component, TextStyle style) {

        final ShadowDrawable shadow = ShadowDrawable.create(component, style);
        final CutoutColorDrawable fill= CutoutColorDrawable.create(component, style);

        StrokeDrawable strokeDrawable = StrokeDrawable.create(component, style);

        ShadowLayerDrawable shadowLayerDrawable = new ShadowLayerDrawable(shadow, fill);
        BorderDrawable borderDrawable = new BorderDrawable(strokeDrawable);

        return Pair.create(shadowLayerDrawable, borderDrawable);
    }

    /**
     * Keeps argument order while dropping nulls, so the shadow layer stays beneath the fill, and a
     * call with only nulls yields an empty array.
     */
    static Drawable[] filterNonNull(Drawable... drawables) {
        ArrayList<Drawable> mutable = new ArrayList<>(drawables.length);
        for (Drawable v : drawables) {
            if (v != null) {
                mutable.add(v);
            }
        }
        return mutable.toArray(new Drawable[mutable.size()]);
    }
}
