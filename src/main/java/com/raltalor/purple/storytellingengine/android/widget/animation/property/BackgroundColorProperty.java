/*
 * Reads and writes the color of a view whose background is a ShadowLayerDrawable, exposed as an
 * Integer property named backgroundColor.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;

/**
 * This property is used to animate the background color of a view.
 */
public class BackgroundColorProperty extends com.nineoldandroids.util.Property {

    @Override
    public Object get(Object object) {
        return getBackgroundColor((View) object);
    }

    @Override
    public void set(Object object, Object value) {
        // The casts require a View target and an Integer value; anything else throws a
        // ClassCastException.
        setBackgroundColor((View) object, (Integer) value);
    }

    public BackgroundColorProperty() {
        super(Integer.class, "backgroundColor");
    }

    /**
     * Any other background, including none, reads as Color.RED.
     */
    public Integer getBackgroundColor(View object) {
        Drawable background = object.getBackground();
        if (background instanceof ShadowLayerDrawable) {
            return ((ShadowLayerDrawable) background).getColor();
        }
        return Color.RED;
    }

    /**
     * The write is dropped unless the background is a ShadowLayerDrawable.
     */
    public void setBackgroundColor(View object, Integer value) {
        Drawable background = object.getBackground();
        if (background instanceof ShadowLayerDrawable) {
            ((ShadowLayerDrawable) background).setColor(value);
        }
    }
}
