package com.raltalor.purple.android.app.audio;

import android.media.AudioManager;
import android.support.v4.media.AudioAttributesCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link ExoPlayer} that plays only while it holds the audio focus: it asks for the focus when told to play
 * (and doesn't play when refused), gives it up when paused or stopped, pauses when another app takes the focus
 * for good, and pauses for a short loss and plays on once the focus comes back.
 */
public class AudioFocusExoPlayerDecorator implements ExoPlayer {

    private static final Logger logger = LoggerFactory.getLogger(AudioFocusExoPlayerDecorator.class);

    private final AudioAttributesCompat audioAttributes;

    private final AudioManager audioManager;

    private final ExoPlayer player;

    private boolean resumeOnFocusGain;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            logger.debug("Audio focus change: {}", focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (resumeOnFocusGain) {
                        resumeOnFocusGain = false;
                        player.setPlayWhenReady(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (player.getPlayWhenReady()) {
                        resumeOnFocusGain = true;
                        player.setPlayWhenReady(false);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    resumeOnFocusGain = false;
                    setPlayWhenReady(false);
                    break;
                default:
                    break;
            }
        }
    };

    public AudioFocusExoPlayerDecorator(AudioAttributesCompat audioAttributes, AudioManager audioManager,
            ExoPlayer player) {
        this.audioAttributes = audioAttributes;
        this.audioManager = audioManager;
        this.player = player;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady) {
            int result = audioManager.requestAudioFocus(focusListener, audioAttributes.getLegacyStreamType(),
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.setPlayWhenReady(true);
            } else {
                logger.warn("Audio focus refused: not playing");
            }
        } else {
            resumeOnFocusGain = false;
            player.setPlayWhenReady(false);
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public void stop() {
        resumeOnFocusGain = false;
        audioManager.abandonAudioFocus(focusListener);
        player.stop();
    }

    @Override
    public void release() {
        audioManager.abandonAudioFocus(focusListener);
        player.release();
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        player.prepare(mediaSource);
    }

    @Override
    public void addListener(EventListener listener) {
        player.addListener(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        player.removeListener(listener);
    }

    @Override
    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }
}
