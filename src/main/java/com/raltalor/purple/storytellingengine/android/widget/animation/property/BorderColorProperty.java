/*
 * Reads and writes a border color held by the foreground drawable of a WidgetView, exposed as an
 * Integer property named borderColor.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation.property;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.graphics.BorderDrawable;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

/**
 * This property is used to animate the border color of a view.
 */
public class BorderColorProperty extends com.nineoldandroids.util.Property {

    @Override
    public Object get(Object object) {
        return getBorderColor((View) object);
    }

    @Override
    public void set(Object object, Object value) {
        // The casts require a View target and an Integer value; anything else throws a
        // ClassCastException.
        setBorderColor((View) object, (Integer) value);
    }

    public BorderColorProperty() {
        super(Integer.class, "borderColor");
    }

    /**
     * Only a WidgetView whose foreground drawable is a BorderDrawable yields its real color. Any
     * other view, or a different or missing drawable, reads as Color.RED.
     */
    public Integer getBorderColor(View object) {
        if (object instanceof WidgetView) {
            Drawable foregroundDrawable = ((WidgetView) object).getForegroundDrawable();
            if (foregroundDrawable instanceof BorderDrawable) {
                return ((BorderDrawable) foregroundDrawable).getColor();
            }
        }
        return Color.RED;
    }

    /**
     * The write is dropped for any view that fails either check, so animating a plain View has no
     * visible effect.
     */
    public void setBorderColor(View object, Integer value) {
        if (object instanceof WidgetView) {
            Drawable foregroundDrawable = ((WidgetView) object).getForegroundDrawable();
            if (foregroundDrawable instanceof BorderDrawable) {
                ((BorderDrawable) foregroundDrawable).setColor(value);
            }
        }
    }
}
