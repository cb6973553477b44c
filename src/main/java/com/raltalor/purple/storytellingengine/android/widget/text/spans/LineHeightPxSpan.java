package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

/**
 * Sets the height of each line of a paragraph to a fixed number of pixels (CSS {@code line-height: 20px}), times
 * the scale the text is shown at. The extra space (or the missing one) is shared above and below the text.
 */
public class LineHeightPxSpan implements LineHeightSpan.WithDensity {

    private final int heightPx;

    private final float scale;

    public LineHeightPxSpan(int heightPx, float scale) {
        this.heightPx = heightPx;
        this.scale = scale;
    }

    public int getHeightPx() {
        return heightPx;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm) {
        chooseHeight(text, start, end, spanstartv, lineHeight, fm, null);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm, TextPaint paint) {
        final int wanted = Math.round(heightPx * scale);
        final int current = fm.descent - fm.ascent;
        if (wanted <= 0 || current == wanted) {
            return;
        }
        final int diff = wanted - current;
        final int above = diff / 2;
        fm.ascent -= above;
        fm.top = Math.min(fm.top, fm.ascent);
        fm.descent += diff - above;
        fm.bottom = Math.max(fm.bottom, fm.descent);
        if (diff < 0) {
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
    }
}
