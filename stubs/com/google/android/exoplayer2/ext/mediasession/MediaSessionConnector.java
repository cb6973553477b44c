/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2): the registry serves only 2.14.2 and 2.19.1, whose
 * API (no ExoPlayerFactory, no ExtractorMediaSource, androidx media session) the background audio service was not
 * written against, and not the okhttp and mediasession extensions. Only the members the app calls.
 */
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Connects a player to a media session: the session's playback state follows the player (buffering, playing,
 * paused, stopped, error), and the session's transport controls (play, pause, stop, seek; a media button, a
 * controller) drive the player.
 */
public final class MediaSessionConnector {

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SEEK_TO;

    public final MediaSessionCompat mediaSession;

    private Player player;

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlaybackState(null);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            updatePlaybackState(error);
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /** Prepares the player for a session's play request when it has no media; null: the app prepares it. */
    public interface PlaybackPreparer {

        void onPrepare();
    }

    public void setPlayer(Player player, PlaybackPreparer playbackPreparer) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player == null) {
            mediaSession.setCallback(null);
            return;
        }
        player.addListener(playerListener);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (player.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
                    playbackPreparer.onPrepare();
                }
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                player.setPlayWhenReady(false);
            }

            @Override
            public void onStop() {
                player.stop();
            }

            @Override
            public void onSeekTo(long pos) {
                player.seekTo(pos);
            }
        });
        updatePlaybackState(null);
    }

    private void updatePlaybackState(ExoPlaybackException error) {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(ACTIONS);
        if (error != null) {
            builder.setState(PlaybackStateCompat.STATE_ERROR, player.getCurrentPosition(), 0f)
                    .setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, String.valueOf(error.getMessage()));
        } else {
            builder.setState(toSessionState(player.getPlaybackState(), player.getPlayWhenReady()),
                    player.getCurrentPosition(), player.getPlayWhenReady() ? 1f : 0f);
        }
        mediaSession.setPlaybackState(builder.build());
    }

    private static int toSessionState(int playbackState, boolean playWhenReady) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_READY:
                return playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_STOPPED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }
}
