/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

/** Loads a source in 64 KiB chunks. */
public class DefaultLoadControl implements LoadControl {

    public static final int DEFAULT_CHUNK_SIZE = 64 * 1024;

    @Override
    public int getChunkSize() {
        return DEFAULT_CHUNK_SIZE;
    }
}
