package com.bluejamesbond.text.style;

import android.text.Layout;

/**
 * {@code text-align: left}.
 */
public class LeftSpan extends TextAlignmentSpan {

    @Override
    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_NORMAL;
    }
}
