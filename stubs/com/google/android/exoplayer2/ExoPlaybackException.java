/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

/** A playback failure: of the source (loading), of a renderer, or unexpected. */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;

    public static final int TYPE_RENDERER = 1;

    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForRenderer(Exception cause) {
        return new ExoPlaybackException(TYPE_RENDERER, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException();
        }
        return (Exception) getCause();
    }

    public RuntimeException getUnexpectedException() {
        if (type != TYPE_UNEXPECTED) {
            throw new IllegalStateException();
        }
        return (RuntimeException) getCause();
    }
}
