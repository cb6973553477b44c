package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.graphics.BorderDrawable;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

/**
 * Animates the border colour of a widget (framework animators): the colour of the {@link BorderDrawable} the
 * widget view draws over its content.
 */
public class ColorBorderProperty extends Property<View, Integer> {

    public ColorBorderProperty() {
        super(Integer.class, "borderColor");
    }

    @Override
    public Integer get(View object) {
        if (object instanceof WidgetView) {
            Drawable foreground = ((WidgetView) object).getForegroundDrawable();
            if (foreground instanceof BorderDrawable) {
                return ((BorderDrawable) foreground).getColor();
            }
        }
        return Color.TRANSPARENT;
    }

    @Override
    public void set(View object, Integer value) {
        if (object instanceof WidgetView) {
            Drawable foreground = ((WidgetView) object).getForegroundDrawable();
            if (foreground instanceof BorderDrawable) {
                ((BorderDrawable) foreground).setColor(value);
            }
        }
    }
}
