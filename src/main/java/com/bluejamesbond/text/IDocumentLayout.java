package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * The text of a {@link DocumentView} broken into lines for a width: it measures the text on the view's measure
 * thread and draws it. Part of the app's fork of TextJustify-Android (com.bluejamesbond:textjustify-android, not
 * served), whose layouts take the text widget as their host.
 */
public abstract class IDocumentLayout {

    /**
     * Told while a layout is measured, from the measure thread; a cancelled measure stops early.
     */
    public interface Listener {

        void onProgress(float progress);

        boolean isCancelled();
    }

    protected final Context context;

    protected final TextPaint paint;

    protected final Listener listener;

    protected final LayoutParams params = new LayoutParams();

    protected CharSequence text = "";

    protected int measuredHeight;

    protected IDocumentLayout(Context context, TextPaint paint, Listener listener) {
        this.context = context;
        this.paint = paint;
        this.listener = listener;
    }

    public LayoutParams getLayoutParams() {
        return params;
    }

    public Paint getPaint() {
        return paint;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
    }

    /**
     * @return the height of the laid-out text with the top and bottom insets, 0 before the first measure
     */
    public int getMeasuredHeight() {
        return measuredHeight;
    }

    /**
     * Breaks the text into lines for the parent width less the insets.
     *
     * @return false when the measure was cancelled
     */
    public abstract boolean measure();

    /**
     * Draws the measured text with its top left corner (inside the insets) at the given point.
     */
    public abstract void draw(Canvas canvas, int left, int top, boolean isRtl);

    /**
     * How the text is laid out: the width it gets, the scale the page is shown at, the insets (the frame's padding)
     * and the paint options.
     */
    public static class LayoutParams {

        float parentWidth;

        float scaleFactor = 1f;

        int insetPaddingLeft;

        int insetPaddingTop;

        int insetPaddingRight;

        int insetPaddingBottom;

        boolean antialias;

        boolean textSubPixel;

        float wordSpacingMultiplier = 1f;

        boolean hyphenated;

        float shadowRadius;

        float shadowDx;

        float shadowDy;

        int shadowColor;

        public void setParentWidth(float parentWidth) {
            this.parentWidth = parentWidth;
        }

        public void setScaleFactor(float scaleFactor) {
            this.scaleFactor = scaleFactor;
        }

        public void setInsetPaddingLeft(int insetPaddingLeft) {
            this.insetPaddingLeft = insetPaddingLeft;
        }

        public void setInsetPaddingTop(int insetPaddingTop) {
            this.insetPaddingTop = insetPaddingTop;
        }

        public void setInsetPaddingRight(int insetPaddingRight) {
            this.insetPaddingRight = insetPaddingRight;
        }

        public void setInsetPaddingBottom(int insetPaddingBottom) {
            this.insetPaddingBottom = insetPaddingBottom;
        }

        public void setAntialias(boolean antialias) {
            this.antialias = antialias;
        }

        public void setTextSubPixel(boolean textSubPixel) {
            this.textSubPixel = textSubPixel;
        }

        public void setWordSpacingMultiplier(float wordSpacingMultiplier) {
            this.wordSpacingMultiplier = wordSpacingMultiplier;
        }

        public void setHyphenated(boolean hyphenated) {
            this.hyphenated = hyphenated;
        }

        public boolean isHyphenated() {
            return hyphenated;
        }

        /**
         * A shadow under the text, as {@link Paint#setShadowLayer(float, float, float, int)} takes it.
         */
        public void setShadowLayer(float radius, float dx, float dy, int color) {
            this.shadowRadius = radius;
            this.shadowDx = dx;
            this.shadowDy = dy;
            this.shadowColor = color;
        }

        void applyTo(Paint paint) {
            paint.setAntiAlias(antialias);
            paint.setSubpixelText(textSubPixel);
            if (shadowRadius > 0) {
                paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            } else {
                paint.clearShadowLayer();
            }
        }
    }
}
