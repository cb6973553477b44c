package com.raltalor.purple.storytellingengine.android;

/**
 * Build switches of the engine.
 */
public final class BuildConfig {

    /**
     * Whether a scroll view leaves the scrolling of very small moves (five pixels or less) to its children.
     */
    public static final boolean IGNORE_SMALL_SCROLL_DIRECTIONS = true;

    private BuildConfig() {
    }
}
