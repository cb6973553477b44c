package com.bluejamesbond.text.style;

import android.text.Layout;

/**
 * {@code text-align: justify}: the lines start at the left edge and are stretched to the right one.
 */
public class JustifiedSpan extends TextAlignmentSpan {

    @Override
    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    public boolean isJustified() {
        return true;
    }
}
