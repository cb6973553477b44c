package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

/**
 * Animates the vertical pivot of a view (NineOldAndroids animators); the keyframe values are page document points, scaled
 * to pixels by the scale set with {@link #setScale(float)}.
 */
public class PivotYProperty extends ScaledProperty<View> {

    public PivotYProperty() {
        super("pivotY");
    }

    @Override
    protected void setRawValue(View object, float value) {
        object.setPivotY(value);
    }

    @Override
    protected float getRawValue(View object) {
        return object.getPivotY();
    }
}
