package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;

/**
 * Animates the fill colour of a widget's background (framework animators): the colour of the
 * {@link ShadowLayerDrawable} the widget's appearance puts behind the view.
 */
public class ColorBackgroundProperty extends Property<View, Integer> {

    public ColorBackgroundProperty() {
        super(Integer.class, "backgroundColor");
    }

    @Override
    public Integer get(View object) {
        Drawable background = object.getBackground();
        if (background instanceof ShadowLayerDrawable) {
            return ((ShadowLayerDrawable) background).getColor();
        }
        return Color.TRANSPARENT;
    }

    @Override
    public void set(View object, Integer value) {
        Drawable background = object.getBackground();
        if (background instanceof ShadowLayerDrawable) {
            ((ShadowLayerDrawable) background).setColor(value);
        }
    }
}
