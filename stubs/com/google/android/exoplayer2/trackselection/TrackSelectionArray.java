/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2.trackselection;

/** The tracks selected for playback, reported with {@code onTracksChanged}: none in the stand-in. */
public final class TrackSelectionArray {

    public static final TrackSelectionArray EMPTY = new TrackSelectionArray();

    private TrackSelectionArray() {
    }
}
