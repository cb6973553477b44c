package com.raltalor.purple.storytellingengine.android.widget.text;

/**
 * Characters the hyphenating text layouts insert into the text they lay out.
 */
public final class TextConstants {

    /**
     * Inserted before a word that fits on no line, and at the end of a text that doesn't end with one: a line
     * break, so the last line is laid out like every other one.
     */
    public static final String MARKER = "\n";

    private TextConstants() {
    }
}
