package com.raltalor.purple.storytellingengine.android.widget.animation.property.platform;

import android.util.Property;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.animation.property.ProgressTarget;

/**
 * Animates the horizontal translation of a view (framework animators); the keyframe values are page document points, scaled to
 * pixels by the factor set with {@link #setProgress(float)}.
 */
public class TranslationXProperty extends Property<View, Float> implements ProgressTarget {

    private float progress = 1f;

    public TranslationXProperty() {
        super(Float.class, "translationX");
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public Float get(View object) {
        return progress != 0f ? object.getTranslationX() / progress : 0f;
    }

    @Override
    public void set(View object, Float value) {
        object.setTranslationX(value * progress);
    }
}
