/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A media player: it prepares a source (idle, buffering, ready, ended) and plays it while play-when-ready is set.
 */
public interface Player {

    int STATE_IDLE = 1;

    int STATE_BUFFERING = 2;

    int STATE_READY = 3;

    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    /** Stops playing and releases the source: the player goes idle. */
    void stop();

    void release();

    /** The playback position in milliseconds. */
    long getCurrentPosition();

    /** The duration in milliseconds, or {@link C#TIME_UNSET}. */
    long getDuration();

    /** The reason of {@link EventListener#onTimelineChanged}: the prepared source's structure became known. */
    int TIMELINE_CHANGE_REASON_PREPARED = 0;

    /** The reason of {@link EventListener#onPositionDiscontinuity}: the app sought. */
    int DISCONTINUITY_REASON_SEEK = 1;

    /** Told about the player's state changes and errors, on the main thread. */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
