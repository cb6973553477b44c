/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

/**
 * The media structure a player reports with {@link Player.EventListener#onTimelineChanged}: here one window whose
 * duration is known once the container's header was read ({@link C#TIME_UNSET} before).
 */
public final class Timeline {

    public static final Timeline EMPTY = new Timeline(C.TIME_UNSET);

    private final long windowDurationMs;

    Timeline(long windowDurationMs) {
        this.windowDurationMs = windowDurationMs;
    }

    public long getWindowDurationMs() {
        return windowDurationMs;
    }
}
