package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

/**
 * Animates the vertical translation of a view (NineOldAndroids animators); the keyframe values are page document points, scaled
 * to pixels by the scale set with {@link #setScale(float)}.
 */
public class TranslationYProperty extends ScaledProperty<View> {

    public TranslationYProperty() {
        super("translationY");
    }

    @Override
    protected void setRawValue(View object, float value) {
        object.setTranslationY(value);
    }

    @Override
    protected float getRawValue(View object) {
        return object.getTranslationY();
    }
}
