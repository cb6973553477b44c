/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/** Estimates the bandwidth from the transfers it is told about. */
public class DefaultBandwidthMeter implements TransferListener {

    private long transferStartMs;

    private long transferredBytes;

    private long bitrateEstimate = -1;

    @Override
    public synchronized void onTransferStart() {
        transferStartMs = SystemClock.elapsedRealtime();
        transferredBytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(int bytes) {
        transferredBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd() {
        long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
        if (elapsedMs > 0) {
            bitrateEstimate = transferredBytes * 8000 / elapsedMs;
        }
    }

    /** The estimated bitrate in bits per second, or -1 before a transfer ended. */
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }
}
