package com.bluejamesbond.text.style;

import android.text.style.AlignmentSpan;

/**
 * The alignment of a paragraph (CSS {@code text-align}). It is an {@link AlignmentSpan}, so the layouts that break
 * the text into lines place each line by it; {@link #isJustified()} tells the document layout to stretch the lines.
 */
public abstract class TextAlignmentSpan implements AlignmentSpan {

    /**
     * @return whether the lines of the paragraph are stretched to the full width (all but its last line)
     */
    public boolean isJustified() {
        return false;
    }
}
