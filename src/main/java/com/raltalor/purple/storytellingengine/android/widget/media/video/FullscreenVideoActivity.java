package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.google.android.exoplayer2.Player;

/**
 * Plays a video of a page in full screen. The page's {@link VideoPlayerView} starts it for result (request code
 * 10) and hands over the playback position through {@link PlaybackPositionStore}; the result tells the page's
 * player the media id, whether the video was playing and whether it had completed, so it continues inline.
 */
public class FullscreenVideoActivity extends Activity implements Player.EventListener,
        ExoPlayerPlaybackControlView.FullscreenListener {

    public static final String EXTRA_MEDIA_PATH = "mediaPath";
    public static final String EXTRA_LOOP = "loop";
    public static final String EXTRA_CONTROLS = "controls";
    public static final String EXTRA_MEDIA_ID = "mediaId";
    public static final String EXTRA_STOP_BEHAVIOR = "stopBehavior";
    public static final String EXTRA_ALLOW_WINDOW_MODE_TOGGLE = "allowWindowModeToggle";
    public static final String EXTRA_ORIENTATION_MODE = "fullscreenOrientationMode";
    public static final String EXTRA_APP_ORIENTATION = "appOrientation";
    public static final String EXTRA_IS_PLAYING = "isPlaying";
    public static final String EXTRA_IS_COMPLETED = "isCompleted";

    private ExoPlayerView playerView;

    private String mediaId;

    private StopBehavior stopBehavior;

    private boolean completed;

    public static Intent createIntent(Context context, String mediaPath, boolean loop, boolean controls,
            String mediaId, StopBehavior stopBehavior, boolean allowWindowModeToggle,
            FullscreenOrientationMode orientationMode, int appOrientation, boolean isPlaying) {
        return new Intent(context, FullscreenVideoActivity.class)
                .putExtra(EXTRA_MEDIA_PATH, mediaPath)
                .putExtra(EXTRA_LOOP, loop)
                .putExtra(EXTRA_CONTROLS, controls)
                .putExtra(EXTRA_MEDIA_ID, mediaId)
                .putExtra(EXTRA_STOP_BEHAVIOR, stopBehavior != null ? stopBehavior.name() : null)
                .putExtra(EXTRA_ALLOW_WINDOW_MODE_TOGGLE, allowWindowModeToggle)
                .putExtra(EXTRA_ORIENTATION_MODE, orientationMode != null ? orientationMode.name() : null)
                .putExtra(EXTRA_APP_ORIENTATION, appOrientation)
                .putExtra(EXTRA_IS_PLAYING, isPlaying);
    }

    private static <E extends Enum<E>> E enumExtra(Intent intent, String name, Class<E> type, E fallback) {
        String value = intent.getStringExtra(name);
        return value != null ? Enum.valueOf(type, value) : fallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaId = intent.getStringExtra(EXTRA_MEDIA_ID);
        stopBehavior = enumExtra(intent, EXTRA_STOP_BEHAVIOR, StopBehavior.class, StopBehavior.LEAVE_FULLSCREEN);
        FullscreenOrientationMode orientationMode = enumExtra(intent, EXTRA_ORIENTATION_MODE,
                FullscreenOrientationMode.class, FullscreenOrientationMode.MATCH_APP);
        setRequestedOrientation(orientationMode.toRequestedOrientation(intent.getIntExtra(EXTRA_APP_ORIENTATION,
                getRequestedOrientation())));

        playerView = new ExoPlayerView(this);
        playerView.setBackgroundColor(Color.BLACK);
        setContentView(playerView);
        playerView.addEventListener(this);
        playerView.setUseControls(intent.getBooleanExtra(EXTRA_CONTROLS, true));
        playerView.setFullscreen(intent.getBooleanExtra(EXTRA_ALLOW_WINDOW_MODE_TOGGLE, false), true, this);
        playerView.setVideoPath(intent.getStringExtra(EXTRA_MEDIA_PATH), intent.getBooleanExtra(EXTRA_LOOP, false));
        playerView.seekTo(PlaybackPositionStore.getInstance().getPosition(mediaId));
        playerView.setPlayWhenReady(intent.getBooleanExtra(EXTRA_IS_PLAYING, false));
    }

    @Override
    protected void onDestroy() {
        playerView.release(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exitFullscreen();
    }

    /**
     * Closes the full-screen player and tells the page how playback stands.
     */
    @Override
    public void exitFullscreen() {
        Intent result = new Intent()
                .putExtra(EXTRA_MEDIA_ID, mediaId)
                .putExtra(EXTRA_IS_PLAYING, playerView.getPlayWhenReady() && !completed)
                .putExtra(EXTRA_IS_COMPLETED, completed);
        PlaybackPositionStore.getInstance().setPosition(mediaId, completed ? 0 : playerView.getCurrentPosition());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED && !getIntent().getBooleanExtra(EXTRA_LOOP, false)) {
            completed = true;
            if (stopBehavior == StopBehavior.LEAVE_FULLSCREEN) {
                exitFullscreen();
            }
        } else if (playbackState == Player.STATE_READY) {
            completed = false;
        }
    }
}
