package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

/**
 * Animates the horizontal translation of a view (NineOldAndroids animators); the keyframe values are page document points, scaled
 * to pixels by the scale set with {@link #setScale(float)}.
 */
public class TranslationXProperty extends ScaledProperty<View> {

    public TranslationXProperty() {
        super("translationX");
    }

    @Override
    protected void setRawValue(View object, float value) {
        object.setTranslationX(value);
    }

    @Override
    protected float getRawValue(View object) {
        return object.getTranslationX();
    }
}
