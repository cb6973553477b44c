package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets text size to a base size times a changeable scale, rounded down, for both measuring and
 * drawing.
 */
public class TextScaleSpan extends MetricAffectingSpan {

    private final float baseSize;

    /**
     * Not final: setScale changes the size used by later measure and draw passes.
     */
    private float scale;

    public TextScaleSpan(float baseSize, float scale) {
        this.baseSize = baseSize;
        this.scale = scale;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Example: base 15 and scale 1.5 give floor(22.5) = 22.
        ds.setTextSize((float) Math.floor(baseSize * scale));
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTextSize((float) Math.floor(baseSize * scale));
    }

    public float getBaseSize() {
        return baseSize;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextScaleSpan that = (TextScaleSpan) o;

        // Equality and hashing use only baseSize, so two spans with different scales compare
        // equal.
        return Float.compare(that.baseSize, baseSize) == 0;

    }

    @Override
    public int hashCode() {
        return (baseSize != +0.0f ? Float.floatToIntBits(baseSize) : 0);
    }
}
