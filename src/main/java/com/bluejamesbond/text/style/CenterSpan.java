package com.bluejamesbond.text.style;

import android.text.Layout;

/**
 * {@code text-align: center}.
 */
public class CenterSpan extends TextAlignmentSpan {

    @Override
    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }
}
