/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

/** The playback speed and pitch; the stand-in plays at the default ones. */
public final class PlaybackParameters {

    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;

    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
