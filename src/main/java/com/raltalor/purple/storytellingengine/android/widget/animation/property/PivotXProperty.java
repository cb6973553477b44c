package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.view.View;

/**
 * Animates the horizontal pivot of a view (NineOldAndroids animators); the keyframe values are page document points, scaled
 * to pixels by the scale set with {@link #setScale(float)}.
 */
public class PivotXProperty extends ScaledProperty<View> {

    public PivotXProperty() {
        super("pivotX");
    }

    @Override
    protected void setRawValue(View object, float value) {
        object.setPivotX(value);
    }

    @Override
    protected float getRawValue(View object) {
        return object.getPivotX();
    }
}
