package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;

import com.raltalor.purple.storytellingengine.android.widget.media.MediaPlayerView;

/**
 * The view of a video widget: {@link VideoPlayerView} plays the video on its own, {@link ScrollytellingVideoView}
 * shows the frame at the media time that the page's signal binding gives.
 * <p/>
 * The media is handed to the player when the widget's content is loaded ({@link #load(boolean)}): at once when the
 * video must be ready ({@code startPlayback}, or after it was prepared once), else on the first play.
 */
public abstract class BaseVideoView extends MediaPlayerView {

    /** The media was handed to the player once. */
    protected boolean prepared;

    /** Showing the view again starts playback (auto play). */
    protected boolean playOnShow;

    /** The widget shows the player's controls. */
    protected boolean controls;

    /** Playback reached the end of the video. */
    protected boolean completed;

    protected BaseVideoView(Context context, VideoWidgetController controller) {
        super(context, controller);
    }

    /**
     * Hands the media to the player.
     *
     * @param startPlayback true to load the media now, false to load it on the first play
     */
    protected abstract void load(boolean startPlayback);

    /**
     * Shows or hides the video as the centre of the view enters or leaves the visible part of the page.
     */
    public abstract void setVisible(boolean visible);

    /**
     * Continues playback after the page was paused.
     */
    protected abstract void restartPlayback();

    /**
     * Loads the media again (after it was released or completed).
     */
    protected void reload() {
        load(true);
    }

    @Override
    protected void applyPlaying(boolean startPlayback) {
        load(startPlayback);
        if (startPlayback) {
            prepared = true;
        }
    }

    @Override
    protected void playFromStart() {
        seekTo(0);
        completed = false;
        startPlayback();
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        super.setAutoPlay(autoPlay);
        playOnShow = autoPlay;
    }

    @Override
    public void setShowControls(boolean showControls) {
        super.setShowControls(showControls);
        controls = showControls;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Reports a playback error to the engine's log and releases the player.
     */
    protected void showError(String message) {
        showLoadError(message);
    }
}
