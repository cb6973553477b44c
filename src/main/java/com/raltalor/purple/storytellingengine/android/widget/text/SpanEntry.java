package com.raltalor.purple.storytellingengine.android.widget.text;

/**
 * A span waiting to be set on the converted text: the span object, its range and its {@link android.text.Spanned}
 * flags.
 */
public class SpanEntry {

    private final int start;

    private final int end;

    private final int flags;

    private final Object span;

    public SpanEntry(int start, int end, int flags, Object span) {
        this.start = start;
        this.end = end;
        this.flags = flags;
        this.span = span;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFlags() {
        return flags;
    }

    public Object getSpan() {
        return span;
    }

    @Override
    public String toString() {
        return "SpanEntry{" + span + " [" + start + ", " + end + "), flags=" + flags + "}";
    }
}
