package com.raltalor.purple.storytellingengine.android.widget;

/**
 * How a widget is placed in its container: at its own position and size ({@link #ABSOLUTE}), or filling
 * the container ({@link #MATCH_PARENT}, as scenes do in their stage).
 */
public enum LayoutMode {
    ABSOLUTE,
    MATCH_PARENT
}
