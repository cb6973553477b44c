package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.raltalor.purple.android.app.purple.R;

import java.util.Locale;

/**
 * The controls of a video: play/pause, the playback position and, when the widget allows it, the button that
 * toggles between the page and full screen.
 */
public class ExoPlayerPlaybackControlView extends LinearLayout implements Player.EventListener {

    /**
     * Told when the user taps the window-mode button: the inline player goes to full screen, the full-screen
     * player back to the page.
     */
    public interface FullscreenListener {
        void exitFullscreen();
    }

    private final ImageButton playPauseButton;

    private final TextView positionText;

    private final ImageButton fullscreenButton;

    private Player player;

    private FullscreenListener fullscreenListener;

    public ExoPlayerPlaybackControlView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setLayoutParams(params);

        playPauseButton = new ImageButton(context);
        playPauseButton.setId(R.id.video_play_pause);
        playPauseButton.setBackgroundColor(0);
        playPauseButton.setOnClickListener(v -> togglePlayback());
        addView(playPauseButton);

        positionText = new TextView(context);
        positionText.setId(R.id.video_position);
        addView(positionText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        fullscreenButton = new ImageButton(context);
        fullscreenButton.setId(R.id.video_fullscreen_toggle);
        fullscreenButton.setBackgroundColor(0);
        fullscreenButton.setOnClickListener(v -> {
            if (fullscreenListener != null) {
                fullscreenListener.exitFullscreen();
            }
        });
        addView(fullscreenButton);
        setFullscreenToggle(false, false, null);
        updatePlayPause();
    }

    /**
     * Attaches the controls to a player (or detaches them with null).
     */
    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(this);
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        updatePlayPause();
    }

    /**
     * @param allowed    the window-mode button is shown
     * @param fullscreen the player is in full screen (the button leaves it)
     * @param listener   told when the button is tapped
     */
    public void setFullscreenToggle(boolean allowed, boolean fullscreen, FullscreenListener listener) {
        fullscreenListener = listener;
        fullscreenButton.setVisibility(allowed && listener != null ? View.VISIBLE : View.GONE);
        fullscreenButton.setImageResource(fullscreen ? android.R.drawable.ic_menu_revert
                : android.R.drawable.ic_menu_crop);
    }

    private void togglePlayback() {
        if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    private void updatePlayPause() {
        boolean playing = player != null && player.getPlayWhenReady();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        long position = player != null ? player.getCurrentPosition() / 1000 : 0;
        positionText.setText(String.format(Locale.US, "%d:%02d", position / 60, position % 60));
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updatePlayPause();
    }

    @Override
    public void onSeekProcessed() {
        updatePlayPause();
    }
}
