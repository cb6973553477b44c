package com.raltalor.purple.storytellingengine.android.widget.text;

import android.text.Spanned;

/**
 * Turns the content of a text frame into the styled text the text view shows.
 */
public interface TextConverter {

    /**
     * @param text the frame's content
     * @return the text with its spans
     */
    Spanned convert(String text);
}
