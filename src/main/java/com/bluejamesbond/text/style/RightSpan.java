package com.bluejamesbond.text.style;

import android.text.Layout;

/**
 * {@code text-align: right}.
 */
public class RightSpan extends TextAlignmentSpan {

    @Override
    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_OPPOSITE;
    }
}
