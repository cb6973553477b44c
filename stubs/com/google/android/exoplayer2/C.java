/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

/** Constants. */
public final class C {

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
