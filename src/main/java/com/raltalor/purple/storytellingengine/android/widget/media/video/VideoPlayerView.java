/*
 * Plays one video widget inside the story layout by wrapping an ExoPlayerView and reacting to its
 * state callbacks. Lifecycle calls (load, pause, resume, stop, release) and visibility changes
 * from the controller all end up setting the player's playWhenReady flag. The current position is
 * saved to and restored from positionStore under the widget id. onPlayerStateChanged detects start
 * and end transitions to loop, stop, or hand playback to a fullscreen activity, and
 * restoreFromFullscreen rebuilds the player from the stored position once that activity returns.
 * Thumbnail frames are extracted on a worker pool and posted back to the main thread.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.raltalor.purple.storytellingengine.android.ThreadManager;
import com.raltalor.purple.storytellingengine.android.util.BitmapUtils;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayerView extends BaseVideoView implements ExoPlayer.EventListener, ExoPlayerPlaybackControlView.FullscreenListener, WidgetView<VideoWidgetModel, VideoWidgetController> {

    private static final Logger LOG = LoggerFactory.getLogger(VideoPlayerView.class);

    /**
     * Every read and write here is keyed by mediaId, so a position saved before
     * exoPlayerView.reset() or release can be restored afterwards.
     */
    protected PlaybackPositionStore positionStore;

    private final VideoWidgetController videoController;

    private final ExoPlayerView exoPlayerView;

    /**
     * Widget id from the model; it keys positionStore and is sent with the fullscreen intent so
     * the controller can match the returned result to this widget.
     */
    private final String mediaId;

    /**
     * Set when the fullscreen activity is launched and cleared in restoreFromFullscreen; while
     * set, exitFullscreen returns early so a second activity is not started.
     */
    private boolean inFullscreen;

    private boolean playbackMatchesVisibility;

    /**
     * Set on an empty path, a load failure or a player error, and cleared by setMediaFilePath;
     * onTouchEvent reads it to decide whether to consume touches.
     */
    private boolean hasError;

    private StartBehavior startBehavior;

    private StopBehavior stopBehavior;

    private FullscreenOrientationMode fullscreenOrientationMode;

    private boolean allowWindowModeToggle;

    // last reported player state, 1 = idle, 4 = ended
    private int playbackState = 1;

    /**
     * playWhenReady from the previous state callback; a false-to-true change at position 0 counts
     * as a playback start.
     */
    private boolean previousPlayWhenReady;

    /**
     * Both this and resumeFromStart are captured in pause() and consumed in resume():
     * resumePlaying restarts from the saved position, resumeFromStart replays from 0 and wins if
     * both are set.
     */
    private boolean resumePlaying;

    private boolean resumeFromStart;

    /**
     * Whether setVisible(true) should request playback; it is recomputed each time the view is
     * hidden.
     */
    private boolean resumeOnShow;

    private boolean visible;

    private Drawable foregroundDrawable;

    public VideoPlayerView(Context context, VideoWidgetController videoController) {
        super(context, videoController);

        this.videoController = videoController;

        positionStore = PlaybackPositionStore.getInstance();

        // The player fills this frame centered, and this view listens to it so state changes reach
        // onPlayerStateChanged.
        exoPlayerView = new ExoPlayerView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        exoPlayerView.setLayoutParams(layoutParams);
        addView(exoPlayerView);
        exoPlayerView.requestLayout();
        exoPlayerView.addEventListener(this);

        VideoWidgetModel videoWidget = (VideoWidgetModel) videoController.getWidget();
        mediaId = videoWidget.getWidgetId();

        // start playback on the first show when autoplay is enabled
        resumeOnShow = videoWidget.isAutoPlay();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable foregroundDrawable = this.foregroundDrawable;
        if (foregroundDrawable != null) {
            // Bounds are reset to the full view size on every draw, and drawing after super.onDraw
            // puts the overlay above the view's own content.
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = MotionEventCompat.getActionMasked(ev);
        // Only an unhandled ACTION_DOWN is considered. It is consumed, so the rest of the gesture
        // comes here, when there is no error or when both the view alpha and background alpha are
        // non-zero; with an error and a transparent view or background the touch passes to views
        // below.
        if (!handled && action == MotionEvent.ACTION_DOWN) {
            float bgAlpha = ViewUtils.getBackgroundAlpha(this);
            float alpha = getAlpha();
            boolean bgVisible = bgAlpha != 0.0f;
            boolean visible = alpha != 0.0f;
            boolean hasError = this.hasError;
            if ((visible && bgVisible) || !hasError) {
                return true;
            }
        }
        return handled;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        // The shadow of a ShadowLayerDrawable background shows only at full opacity: alpha 0.5
        // hides it, 1.0 shows it again.
        if (getBackground() instanceof ShadowLayerDrawable) {
            ShadowDrawable shadow = ((ShadowLayerDrawable) getBackground()).getShadow();
            if (shadow != null) {
                shadow.setVisible(alpha >= 1.0f, false);
            }
        }
    }

    /**
     * Toggles video visibility. Hiding pauses playback; showing resumes it if it was playing
     * (or had completed) before hiding.
     *
     * @param v boolean true to show, false to hide
     */
    @Override
    public void setVisible(boolean v) {
        if (!v) {
            // remember; resume if video was playing, or if video was already completed, so we
            // "replay" it when coming back into view
            resumeOnShow = exoPlayerView.getPlayWhenReady() || isCompleted();
            // pause playback, but don't reset to start
            exoPlayerView.setPlayWhenReady(false);
        } else {
            // Playback resumes only if it was playing or finished when hidden (or autoplay was set
            // before the first hide), and either the video is not prepared yet or playOnShow is
            // set.
            if (resumeOnShow) {
                if (!prepared || playOnShow) {
                    // resume playback
                    exoPlayerView.setPlayWhenReady(true);
                }
            }
        }
        // Stored after the branch; startPlayback reads it when playback follows visibility.
        visible = v;
    }

    @Override
    protected void load(boolean startPlayback) {
        // Player options are applied before the path check, so they are set even when no video can
        // load.
        exoPlayerView.setFullscreen(allowWindowModeToggle, false, this);
        exoPlayerView.setKeepScreenOnWhenPlaying(controls);
        if (TextUtils.isEmpty(mediaFilePath)) {
            hasError = true;
            return;
        }
        // Without a prior preparation or a start request the player stays idle;
        // onPlayerStateChanged loads it through prepareVideo once playWhenReady is set.
        if (prepared || startPlayback) {
            try {
                exoPlayerView.setVideoPath(mediaFilePath, loop);
            } catch (IllegalArgumentException e) {
                LOG.warn("Error loading video: {}", e.getMessage(), e);
                hasError = true;
            }
        }
        // A fresh load always starts from position 0; the first frame is fetched as thumbnail
        // unless already playing.
        positionStore.setPosition(mediaId, 0);
        loadThumbnailLazily(0);
    }

    @Override
    public void resume() {
        LOG.debug("resume for {}", mediaFilePath);
        // Flags are cleared afterwards, so a second resume() without an intervening pause() does
        // nothing.
        if (resumeFromStart) {
            seekTo(0);
            reload();
        } else if (resumePlaying) {
            restartPlayback();
        }
        resumeFromStart = false;
        resumePlaying = false;
    }

    @Override
    public void pause() {
        // Read before super.pause(), so any pausing it performs cannot clear playWhenReady first.
        resumePlaying = isPlaying();
        resumeFromStart = isCompleted();
        super.pause();
    }

    @Override
    protected synchronized void startPlayback() {
        boolean shouldStart = true;
        if (playbackMatchesVisibility) {
            // only play while the video is visible
            shouldStart = visible;
        }
        LOG.debug("startPlayback for {}, playWhenReady:\u00a0{}", mediaFilePath, shouldStart);
        exoPlayerView.setPlayWhenReady(shouldStart);
    }

    @Override
    protected synchronized void restartPlayback() {
        startPlayback();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // restore the saved position on API 22 and below
            seekTo(positionStore.getPosition(mediaId));
        }
    }

    @Override
    protected synchronized void pausePlayback() {
        // Position is saved only while playWhenReady is true; otherwise the last stored value is
        // kept.
        if (isPlaying()) {
            savePosition();
        }
        exoPlayerView.setPlayWhenReady(false);
    }

    @Override
    protected synchronized void stopPlayback() {
        // The position is saved after playback is switched off and before
        // exoPlayerView.stopPlayback(), so it is read from the still-loaded player.
        exoPlayerView.setPlayWhenReady(false);
        savePosition();
        exoPlayerView.stopPlayback();
    }

    @Override
    protected void release() {
        // The listener is removed before release so no further callbacks reach this view;
        // exitFullscreen instead calls release(false) and keeps the listener.
        exoPlayerView.stopPlayback();
        exoPlayerView.removeEventListener(this);
        exoPlayerView.release(true);
    }

    @Override
    public void seekTo(long position) {
        exoPlayerView.seekTo(position);
    }

    @Override
    public long getDuration() {
        return exoPlayerView.getDuration();
    }

    /**
     * Reports the requested state, which is true while the player is buffering as well as while
     * frames are rendering.
     */
    public boolean isPlaying() {
        return exoPlayerView.getPlayWhenReady();
    }

    @Override
    public void setMediaFilePath(String mediaFilePath) {
        if (!UrlUtils.isHttpUrl(mediaFilePath)) {
            mediaFilePath = String.format("file://%s", mediaFilePath);
        }
        super.setMediaFilePath(mediaFilePath);
        hasError = false;
    }

    @Override
    protected void showControls() {
        exoPlayerView.setUseControls(true);
    }

    @Override
    protected void hideControls() {
        exoPlayerView.setUseControls(false);
    }

    @Override
    protected long getCurrentProgress() {
        return exoPlayerView.getCurrentPosition();
    }

    /*
     * Callbacks
     */

    @Override
    public void exitFullscreen() {
        if (TextUtils.isEmpty(mediaFilePath) || inFullscreen) {
            return;
        }
        // Read before pausePlayback() clears it, so the intent carries the state from before the
        // pause.
        boolean isPlaying = exoPlayerView.getPlayWhenReady();
        pausePlayback();
        // Saved unconditionally, since pausePlayback() saves only while playing.
        savePosition();
        exoPlayerView.release(false);
        Context context = getContext();
        Activity activity = com.raltalor.purple.android.commons.f.ContextUtils.getActivityContext(getRootView().findViewById(android.R.id.content).getContext());
        Intent intent = FullscreenVideoActivity.createIntent(context,
            mediaFilePath,
            loop,
            controls,
            mediaId,
            stopBehavior,
            allowWindowModeToggle,
            fullscreenOrientationMode,
            activity.getRequestedOrientation(),
            isPlaying
        );
        // Request code 10 must match the check in VideoWidgetController.onActivityResult, which
        // routes the result back to restoreFromFullscreen.
        activity.startActivityForResult(intent, 10);
        inFullscreen = true;
    }

    /**
     * Rebuilds the player when the fullscreen activity returns, using the playing and completed
     * flags it reported.
     */
    public synchronized void restoreFromFullscreen(boolean isPlaying, boolean isCompleted) {
        inFullscreen = false;

        // The listener is detached across reset() so the reset does not reach
        // onPlayerStateChanged, then reattached and the load() options applied again.
        exoPlayerView.removeEventListener(this);
        exoPlayerView.reset();
        exoPlayerView.addEventListener(this);
        exoPlayerView.setFullscreen(allowWindowModeToggle, false, this);
        exoPlayerView.setKeepScreenOnWhenPlaying(controls);
        exoPlayerView.setUseControls(controls);
        restorePosition();
        completed = isCompleted;
        // startPlayback still honours visibility; otherwise the thumbnail comes from the stored
        // position scaled by 1000, and prepareVideo reloads the source and seeks to that position.
        if (isPlaying) {
            startPlayback();
        } else {
            exoPlayerView.setPlayWhenReady(false);
            loadThumbnailLazily(positionStore.getPosition(mediaId) * 1000);
            prepareVideo();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // required for ExoPlayer.EventListener implementation
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // required for ExoPlayer.EventListener implementation
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // required for ExoPlayer.EventListener implementation
    }

    @Override
    public void onSeekProcessed() {
        // required for ExoPlayer.EventListener implementation
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 1 = idle
        if (playWhenReady && playbackState == 1) {
            // A play request while idle, such as after load() skipped setVideoPath, reloads the
            // source at the saved position.
            prepareVideo();
        }
        boolean playbackStarted = previousPlayWhenReady;
        long duration = exoPlayerView.getDuration();
        // Example: duration 10000 and position 10000 give hasReachedEnd true; a non-positive
        // duration never does.
        boolean hasReachedEnd = duration > 0 && exoPlayerView.getCurrentPosition() >= duration;
        // 4 = ended
        completed = (playbackState == 4 || hasReachedEnd);
        // Only a fresh start at position 0 with StartBehavior.ENTER_FULLSCREEN launches the
        // fullscreen activity through exitFullscreen().
        boolean shouldEnterFullscreenNow = !playbackStarted && playWhenReady && exoPlayerView.getCurrentPosition() == 0;
        if (shouldEnterFullscreenNow) {
            if (startBehavior == StartBehavior.ENTER_FULLSCREEN) {
                exitFullscreen();
            }
        }

        // Acted on only at the first callback after reaching the end, while the stored state is
        // not yet 4: looping seeks back to 0, otherwise playback stops.
        if (this.playbackState != 4 && completed) {
            if (playWhenReady) {
                if (loop) {
                    exoPlayerView.seekTo(0);
                } else {
                    exoPlayerView.setPlayWhenReady(false);
                }
            }
        }

        if (hasReachedEnd) {
            // Forcing the stored state to 4 makes later callbacks at the end, such as the one from
            // setPlayWhenReady(false), skip the block above.
            playbackState = 4;
        }

        this.playbackState = playbackState;
        previousPlayWhenReady = playWhenReady;
    }

    @Override
    public void onRepeatModeChanged(int i) {
        // required for ExoPlayer.EventListener implementation
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // required for ExoPlayer.EventListener implementation
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        // required for ExoPlayer.EventListener implementation
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LOG.warn("onPlayerError: {}", error.toString(), error);
        showError(error.toString());
        // The player is released and hasError set, so touches can pass through; a later
        // setMediaFilePath clears the flag.
        release();
        hasError = true;
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
        // required for ExoPlayer.EventListener implementation
    }

    /**
     * Loads the video again and restores the saved playback position.
     */
    private void prepareVideo() {
        // A load failure sets hasError instead of propagating.
        if (!TextUtils.isEmpty(mediaFilePath)) {
            LOG.warn("Preparing for {}", mediaFilePath);
            try {
                exoPlayerView.setVideoPath(mediaFilePath, loop);
                restorePosition();
            } catch (IllegalArgumentException e) {
                LOG.warn("Error loading video: {}", e.getMessage(), e);
                hasError = true;
            }
        }
    }

    private void loadThumbnailLazily(long position) {
        // The frame is extracted on the LazyLoadingThread pool and the bitmap posted to the main
        // handler, since views are only updated on the main thread.
        if (!isPlaying()) {
            ThreadManager threadManager = videoController.getStorytelling().getWidgetRegistry();
            threadManager.getThreadPoolExecutor("LazyLoadingThread").execute(() ->
                loadThumbnailFrame(position, threadManager));
        }
    }

    private void loadThumbnailFrame(long position, ThreadManager threadManager) {
        // mediaFilePath is read on the worker thread when the task runs, not when it was queued.
        Bitmap thumbnailBitmap = BitmapUtils.getVideoFrame(mediaFilePath, 1, position);
        threadManager.getMainHandler().post(() -> showThumbnail(thumbnailBitmap));
    }

    private void showThumbnail(Bitmap bitmap) {
        exoPlayerView.setThumbnail(bitmap);
    }

    private void savePosition() {
        long position = exoPlayerView.getCurrentPosition();
        positionStore.setPosition(mediaId, position);
    }

    private void restorePosition() {
        long position = positionStore.getPosition(mediaId);
        exoPlayerView.seekTo(position);
    }

    @Override
    public void setForegroundDrawable(Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    @Override
    public VideoWidgetModel getModel() {
        return (VideoWidgetModel) videoController.getWidget();
    }

    @Override
    public VideoWidgetController getController() {
        return videoController;
    }

    public void setStartBehavior(StartBehavior startBehavior) {
        this.startBehavior = startBehavior;
    }

    public void setStopBehavior(StopBehavior stopBehavior) {
        this.stopBehavior = stopBehavior;
    }

    public void setFullscreenOrientationMode(FullscreenOrientationMode fullscreenOrientationMode) {
        this.fullscreenOrientationMode = fullscreenOrientationMode;
    }

    public void setAllowWindowModeToggle(boolean allowWindowModeToggle) {
        this.allowWindowModeToggle = allowWindowModeToggle;
    }

    public void setPlaybackMatchesVisibility(boolean p) {
        playbackMatchesVisibility = p;
    }
}
