package com.raltalor.purple.storytellingengine.android;

/**
 * Global layout switches of the engine: whether pages are laid out mirrored horizontally ({@link #reverseX}) and
 * vertically ({@link #reverseY}). A host that mirrors its pages sets them before it loads a page; the widgets take
 * them into account when they work out what part of them is on screen.
 */
public final class LayoutFlags {

    public static volatile boolean reverseX;

    public static volatile boolean reverseY;

    private LayoutFlags() {
    }
}
