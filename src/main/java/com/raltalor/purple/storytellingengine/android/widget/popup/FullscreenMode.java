package com.raltalor.purple.storytellingengine.android.widget.popup;

/**
 * How a popup covers the screen when it opens: not at all (it stays at its place on the scene), scaled to fit
 * inside the screen, or scaled to the screen's width.
 */
public enum FullscreenMode {
    OFF,
    FILL_INSIDE,
    FILL_TO_WIDTH
}
