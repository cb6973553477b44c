/*
 * Changes a line's font metrics in two modes: ratios of 1 or more widen the line evenly, and
 * smaller ratios shrink it toward the glyphs.
 */
package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;
import android.util.Log;

public class ProportionalLineHeightSpan implements LineHeightSpan.WithDensity {

    /**
     * Static and computed lazily once, then shared by every instance: the ratio of capital-letter
     * top to font ascent for a default paint at size 100. Zero means not yet measured.
     */
    private static float cachedTopRatio = 0;

    private final float heightRatio;

    public ProportionalLineHeightSpan(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm) {
         // This overload passes a null paint, and the full overload returns early on null, so
         // calls through this one leave the metrics unchanged.
         chooseHeight(text, start, end, spanstartv, lineHeight, fm, null);
    }

    @Override
    public void chooseHeight(CharSequence text,
                             int start,
                             int end,
                             int spanStartVertical,
                             int lineHeight,
                             Paint.FontMetricsInt fontMetricsInt,
                             TextPaint textPaint) {

        if (textPaint == null) {
            return;
        }

        // This branch does not use the ratio value. It splits the gap between the top/bottom and
        // ascent/descent spans evenly. Example: top -30, ascent -24, descent 6, bottom 8 gives
        // floor(8/2) = 4, so top -34, ascent -28, descent 10, bottom 12.
        if (heightRatio >= 1.0f) {
            int spacing = (int) Math.floor((float) (fontMetricsInt.bottom - fontMetricsInt.top - (Math.abs(fontMetricsInt.ascent) + fontMetricsInt.descent)) / 2.0f);
            fontMetricsInt.top -= spacing;
            fontMetricsInt.ascent -= spacing;
            fontMetricsInt.descent += spacing;
            fontMetricsInt.bottom += spacing;
        } else {
            if (cachedTopRatio == 0) {
                final Paint paint = new Paint();
                paint.setTextSize(100.0f);
                final Rect out = new Rect();
                paint.getTextBounds("ABCDEFG", 0, 7, out);
                // Both values are negative, so the cached ratio is positive.
                cachedTopRatio = out.top / paint.ascent();
            }
            // Worked case with top -30, bottom 8, descent 6, ratio 0.5 and a cached ratio of 0.7:
            // maxOvershoot = ceil(21) = 21 and requiredHeight = 8 + 15 = 23. Since 23 - 6 < 21 but
            // 23 >= 21, the middle branch sets top and ascent to -21 and bottom and descent to 2.
            int maxOvershoot = (int) Math.ceil(-fontMetricsInt.top * cachedTopRatio);
            int requiredHeight = fontMetricsInt.bottom - (int) Math.ceil(fontMetricsInt.top * heightRatio);
            Log.d("bla", String.valueOf(maxOvershoot));
            // When the shrunk height still clears the glyph tops above the descent, the ascent is
            // set to requiredHeight above the descent.
            if (requiredHeight - fontMetricsInt.descent >= maxOvershoot) {
                fontMetricsInt.top = fontMetricsInt.bottom - (int) Math.ceil(fontMetricsInt.top * heightRatio);
                fontMetricsInt.ascent = fontMetricsInt.descent - requiredHeight;
            } else {
                if (requiredHeight >= maxOvershoot) {
                    fontMetricsInt.top = fontMetricsInt.ascent = -maxOvershoot;
                    fontMetricsInt.bottom = fontMetricsInt.descent = fontMetricsInt.top + requiredHeight;
                } else {
                    // If even the glyph tops don't fit, the whole height is placed above the
                    // baseline and nothing below it.
                    fontMetricsInt.top = fontMetricsInt.ascent = -requiredHeight;
                    fontMetricsInt.descent = 0;
                    fontMetricsInt.bottom = 0;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProportionalLineHeightSpan that = (ProportionalLineHeightSpan) o;

        // Float.compare treats 0.0 and -0.0 as different; the hashCode below matches that.
        return Float.compare(that.heightRatio, heightRatio) == 0;

    }

    @Override
    public int hashCode() {
        return (heightRatio != +0.0f ? Float.floatToIntBits(heightRatio) : 0);
    }
}
