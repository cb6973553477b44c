/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** A {@link Player} that plays a {@link MediaSource}. */
public interface ExoPlayer extends Player {

    /** Starts loading the source: the player buffers, then gets ready (or fails with an error). */
    void prepare(MediaSource mediaSource);
}
