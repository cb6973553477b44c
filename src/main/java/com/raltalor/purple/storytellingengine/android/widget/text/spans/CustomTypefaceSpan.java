/*
 * Attaches a given typeface to a range of styled text, applying it both when text is measured and
 * when it is drawn so layout and rendering use the same glyph widths. Two spans are equal when
 * both the name and the typeface match.
 */
package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.Locale;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    /**
     * Used only for equality, hashing and the debug string; it has no effect on rendering.
     */
    private final String typefaceName;

    private final Typeface typeface;

    /**
     * Both arguments may be null; equals and hashCode handle null for each field separately.
     */
    public CustomTypefaceSpan(final String typefaceName, final Typeface typeface) {
        this.typefaceName = typefaceName;
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint p) {
        applyTypeface(p, typeface);
    }

    /**
     * Shared by the draw and measure paths so the two stay identical.
     */
    private static void applyTypeface(final Paint paint, final Typeface typeface) {
        paint.setTypeface(typeface);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CustomTypefaceSpan that = (CustomTypefaceSpan) o;

        // Null-safe comparison: two null names count as equal.
        if (typefaceName != null ? !typefaceName.equals(that.typefaceName) : that.typefaceName != null) {
            return false;
        }
        return typeface != null ? typeface.equals(that.typeface) : that.typeface == null;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier, using 0 for null, so equal spans
        // always hash alike.
        int result = typefaceName != null ? typefaceName.hashCode() : 0;
        result = 31 * result + (typeface != null ? typeface.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the name; the fixed locale keeps the output the same on every device.
        return String.format(Locale.ENGLISH, "CustomTypefaceSpan{mTypefaceName='%s'}", typefaceName);
    }
}
