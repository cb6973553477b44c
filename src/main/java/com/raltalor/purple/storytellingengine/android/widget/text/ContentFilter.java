package com.raltalor.purple.storytellingengine.android.widget.text;

/**
 * What is removed from a text frame's content before it is parsed as markup: the control characters XML 1.0 does
 * not allow (all below U+0020 but tab, line feed and carriage return), which would make the parser reject the
 * whole frame.
 */
final class ContentFilter {

    static final String PATTERN = "[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F]";

    private ContentFilter() {
    }
}
