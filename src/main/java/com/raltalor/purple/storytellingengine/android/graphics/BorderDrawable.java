package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The foreground of a widget's view: the border ({@link StrokeDrawable}) of its style, drawn over the content
 * and scaled with the page. A style without a border draws nothing.
 */
public class BorderDrawable extends Drawable {

    private final StrokeDrawable stroke;

    public BorderDrawable(final StrokeDrawable stroke) {
        this.stroke = stroke;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (stroke != null) {
            stroke.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        if (stroke != null) {
            stroke.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        if (stroke != null) {
            stroke.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        if (stroke != null) {
            stroke.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return stroke != null ? stroke.getOpacity() : PixelFormat.TRANSPARENT;
    }

    public int getColor() {
        return stroke != null ? stroke.getColor() : 0;
    }

    public void setColor(final int color) {
        if (stroke != null) {
            stroke.setColor(color);
            invalidateSelf();
        }
    }

    public void setScale(final float scale) {
        if (stroke != null) {
            stroke.setScale(scale);
            invalidateSelf();
        }
    }

    public StrokeDrawable getStroke() {
        return stroke;
    }
}
