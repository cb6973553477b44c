package com.raltalor.purple.storytellingengine.android.widget.animation.property.platform;

import android.util.Property;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.animation.property.ProgressTarget;

/**
 * Animates the vertical pivot of a view (framework animators); the keyframe values are page document points, scaled to
 * pixels by the factor set with {@link #setProgress(float)}.
 */
public class PivotYProperty extends Property<View, Float> implements ProgressTarget {

    private float progress = 1f;

    public PivotYProperty() {
        super(Float.class, "pivotY");
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public Float get(View object) {
        return progress != 0f ? object.getPivotY() / progress : 0f;
    }

    @Override
    public void set(View object, Float value) {
        object.setPivotY(value * progress);
    }
}
