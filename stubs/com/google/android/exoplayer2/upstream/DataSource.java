/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Reads the data of a uri. */
public interface DataSource {

    /** Opens the uri; returns the length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Reads up to length bytes; returns -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    /** Makes data sources. */
    interface Factory {

        DataSource createDataSource();
    }
}
