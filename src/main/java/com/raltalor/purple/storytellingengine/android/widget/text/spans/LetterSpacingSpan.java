/*
 * Applies a fixed letter spacing to a text range during both measuring and drawing, doing nothing
 * on devices older than Lollipop.
 */
package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LetterSpacingSpan extends MetricAffectingSpan {

    /**
     * Passed straight to the paint with no scaling or range check.
     */
    private final float letterSpacing;

    public LetterSpacingSpan(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyLetterSpacing(tp);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyLetterSpacing(p);
    }

    private void applyLetterSpacing(TextPaint paint) {
        // The paint call exists only from Lollipop on; on older devices the span leaves the paint
        // untouched in both passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
