package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.raltalor.purple.storytellingengine.android.widget.text.TextWidget2;
import com.raltalor.purple.storytellingengine.android.widget.text.spans.TextScaleSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out styled text (a {@link Spanned} with the spans of the text converter) with {@link StaticLayout}. Sizes
 * written in the page document are multiplied by the scale the page is shown at. With hyphenation on, the
 * per-version subclasses turn the soft hyphens ({@code U+00AD}) at which lines break into visible ones
 * ({@link #getHyphenatedLayout(int)}); otherwise the soft hyphens are dropped. Part of the app's fork of
 * TextJustify-Android.
 */
public class SpannableDocumentLayout extends IDocumentLayout {

    protected static final int HYPHEN_LENGTH = "-".length();

    /**
     * The text size of text that no span sizes, in page document points.
     */
    private static final float DEFAULT_TEXT_SIZE = 14f;

    /**
     * The text as it was set, with its soft hyphens.
     */
    protected CharSequence originalText = "";

    private Layout layout;

    public SpannableDocumentLayout(Context context, TextPaint paint, TextWidget2 host, IDocumentLayout.Listener listener) {
        super(context, paint, listener);
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
        originalText = this.text;
        layout = null;
        measuredHeight = 0;
    }

    @Override
    public boolean measure() {
        if (listener != null && listener.isCancelled()) {
            return false;
        }
        params.applyTo(paint);
        paint.setTextSize(DEFAULT_TEXT_SIZE * params.scaleFactor);
        applyScale(originalText, params.scaleFactor);

        final int width = Math.max(0,
                (int) params.parentWidth - params.insetPaddingLeft - params.insetPaddingRight);
        final Layout newLayout;
        if (params.hyphenated) {
            newLayout = getHyphenatedLayout(width);
        } else {
            final SpannableStringBuilder plain = new SpannableStringBuilder(originalText);
            removeSoftHyphens(plain, 0, plain.length());
            newLayout = createStaticLayout(plain, paint, width);
        }
        if (listener != null && listener.isCancelled()) {
            return false;
        }
        layout = newLayout;
        measuredHeight = newLayout.getHeight() + params.insetPaddingTop + params.insetPaddingBottom;
        if (listener != null) {
            listener.onProgress(1f);
        }
        return true;
    }

    /**
     * @return the measured lines, or null before the first measure
     */
    public Layout getLayout() {
        return layout;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, boolean isRtl) {
        final Layout current = layout;
        if (current == null) {
            return;
        }
        canvas.save();
        canvas.translate(left + params.insetPaddingLeft, top + params.insetPaddingTop);
        current.draw(canvas);
        canvas.restore();
    }

    /**
     * Breaks the text at its soft hyphens where a line is full. This base class only drops them; the subclasses
     * for each Android version show the hyphen where a word is broken.
     */
    protected Layout getHyphenatedLayout(int maxWidth) {
        final SpannableStringBuilder plain = new SpannableStringBuilder(originalText);
        removeSoftHyphens(plain, 0, plain.length());
        return createStaticLayout(plain, (TextPaint) getPaint(), maxWidth);
    }

    /**
     * Makes a run of soft hyphens one.
     */
    protected static void removeDuplicateSoftHyphens(SpannableStringBuilder text) {
        for (int i = text.length() - 1; i > 0; i--) {
            if (text.charAt(i) == '\u00ad' && text.charAt(i - 1) == '\u00ad') {
                text.delete(i, i + 1);
            }
        }
    }

    /**
     * Removes the soft hyphens between {@code start} and {@code end}.
     */
    protected static void removeSoftHyphens(SpannableStringBuilder text, int start, int end) {
        for (int i = Math.min(end, text.length()) - 1; i >= start; i--) {
            if (text.charAt(i) == '\u00ad') {
                text.delete(i, i + 1);
            }
        }
    }

    /**
     * @return the positions of {@code delimiter} from {@code start} up to {@code end} (inclusive, within the text),
     * followed by {@code end} itself, which closes the last token
     */
    protected static List<Integer> tokenize(CharSequence text, int start, int end, char delimiter) {
        final List<Integer> result = new ArrayList<>();
        final int last = Math.min(end, text.length() - 1);
        for (int i = Math.max(0, start); i <= last; i++) {
            if (text.charAt(i) == delimiter && i != end) {
                result.add(i);
            }
        }
        result.add(end);
        return result;
    }

    /**
     * Like {@link #tokenize(CharSequence, int, int, char)}, for the layouts that work on paragraphs with their
     * line ends.
     */
    protected static List<Integer> tokenize2(CharSequence text, int start, int end, char delimiter) {
        return tokenize(text, start, end, delimiter);
    }

    /**
     * @return the text of line {@code line} of the layout, or an empty text past the last line
     */
    protected static CharSequence getLine(Layout layout, int line) {
        if (line < 0 || line >= layout.getLineCount()) {
            return "";
        }
        return layout.getText().subSequence(layout.getLineStart(line), layout.getLineEnd(line));
    }

    protected static StaticLayout createStaticLayout(SpannableStringBuilder text, TextPaint paint, int maxWidth) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, maxWidth))
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                .build();
    }

    protected static boolean fitsInLine(SpannableStringBuilder line, TextPaint paint, int maxWidth) {
        return createStaticLayout(line, paint, maxWidth).getLineCount() == 1;
    }

    private static void applyScale(CharSequence text, float scale) {
        if (text instanceof Spanned) {
            for (TextScaleSpan span : ((Spanned) text).getSpans(0, text.length(), TextScaleSpan.class)) {
                span.setScale(scale);
            }
        }
    }
}
