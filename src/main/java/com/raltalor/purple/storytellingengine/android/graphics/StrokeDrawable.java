/*
 * Draws a rectangular outline, rounded when the radius is positive, that fills the drawable's
 * bounds. Color, corner radius and stroke width live in a shareable StrokeState and are multiplied
 * by a scale factor at draw time. Setters write into that state and invalidate only when a value
 * actually changes. mutate gives this drawable its own copy of the state, so later setter calls no
 * longer affect drawables sharing it.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

public class StrokeDrawable extends Drawable {

    /**
     * Reused on every draw so no rectangle is allocated per frame.
     */
    private final RectF bounds = new RectF();

    private StrokeState state;
    private final Paint paint;
    /**
     * Ensures the state is copied at most once.
     */
    private boolean mutated;

    public StrokeDrawable(int color, int cornerRadius, int strokeWidth, float scale) {
        this.state = new StrokeState();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        setColor(color);
        setCornerRadius(cornerRadius);
        setStrokeWidth(strokeWidth);
        setScale(scale);
    }

    /**
     * Returns null when the style's font size is not positive. Stroke width comes from the font
     * size and corner radius from the line height, with scale 1; an empty text color gives color
     * 0.
     */
    public static StrokeDrawable create (StorytellingEngine component, TextStyle style) {
        StrokeDrawable result = null;
        int fontSize = style.getFontSize();
        if (fontSize > 0) {
            String textColor = style.getTextColor();
            int color = (!TextUtils.isEmpty(textColor)) ? ColorParser.parseColor(textColor) : 0;
            int cornerRadius = style.getLineHeight();
            int strokeWidth = style.getFontSize();
            float scale = 1;
            result = new StrokeDrawable(color, cornerRadius, strokeWidth, scale);
        }
        return result;
    }

    /**
     * The outline is inset by half the stroke width because a stroke is centered on its path;
     * bounds 100 wide with width 4 and scale 1.5 give a 6px stroke on a rectangle from 3 to 97, so
     * the whole line stays inside. A scaled width of zero draws nothing.
     */
    @Override
    public void draw(Canvas canvas) {
        float strokeWidth = state.strokeWidth *  state.scale;
        if (strokeWidth > 0F) {
            Rect canvasRect = getBounds();
            int width = canvasRect.width();
            int height = canvasRect.height();
            final float halfStrokeWidth = strokeWidth / 2f;

            float cornerRadius = state.cornerRadius * state.scale;
            paint.setColor(state.color);
            paint.setStrokeWidth(strokeWidth);
            bounds.set(0 + halfStrokeWidth, 0 + halfStrokeWidth,
                    width - halfStrokeWidth, height - halfStrokeWidth);
            if (cornerRadius > 0) {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            } else {
                canvas.drawRect(bounds, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    /**
     * Copies the state only on the first call, and only if the base mutate returns this drawable.
     */
    @Override
    public Drawable mutate() {
        if (!mutated && super.mutate() == this) {
            state = new StrokeState(state);
            mutated = true;
        }
        return this;
    }

    public void setColor(int color) {
        if (state.color != color ) {
            state.color = color;
            invalidateSelf();
        }
    }

    public int getColor() {
        return state.color;
    }

    public void setCornerRadius(int radius) {
        if (state.cornerRadius != radius) {
            state.cornerRadius = radius;
            invalidateSelf();
        }
    }

    public void setStrokeWidth(int width) {
        if (state.strokeWidth != width) {
            state.strokeWidth = width;
            invalidateSelf();
        }
    }

    /**
     * Changes of 0.01 or less are ignored, so near-identical scales cause no invalidation.
     */
    public void setScale(float scale) {
        if (Math.abs(state.scale - scale) > 0.01f) {
            state.scale = scale;
            invalidateSelf();
        }
    }

    /**
     * Carries every drawing parameter, so newDrawable can rebuild an equivalent drawable; scale
     * defaults to 1 while the ints default to 0.
     */
    static final class StrokeState extends ConstantState {

        int color;
        int cornerRadius;
        int strokeWidth;
        int changingConfigurations;
        float scale = 1f;

        StrokeState() {
        }

        StrokeState(StrokeState other) {
            color = other.color;
            cornerRadius = other.cornerRadius;
            strokeWidth = other.strokeWidth;
            changingConfigurations = other.changingConfigurations;
            scale = other.scale;
        }

        @Override
        public Drawable newDrawable() {
            return new StrokeDrawable(color, cornerRadius, strokeWidth, scale);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }
}
