/*
 * Abstract media player view whose playback lifecycle is driven from outside: start, resume,
 * pause, stop and reset map onto abstract hooks that a subclass implements for a concrete player.
 * Auto-started playback goes through a main-looper Handler, so start() and resume() post a delayed
 * message and handleMessage() later calls startPlayback(), while pause(), stop() and detaching
 * remove that pending message. Layout and touch behaviour are delegated to the owning controller,
 * which supplies the measured size and the swipe directions. A load failure reported through
 * showLoadError() makes start() do nothing until reset() clears it.
 */
package com.raltalor.purple.storytellingengine.android.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MediaPlayerView extends FrameLayout implements Handler.Callback {
    private static final Logger LOG = LoggerFactory.getLogger(MediaPlayerView.class);

    /**
     * The "what" value of the delayed-start message that scheduleStart() posts and handleMessage()
     * matches.
     */
    protected static final int MSG_DELAYED_START = 10;

    /**
     * Owning controller, which supplies measurement, touch interception, swipe directions, the
     * storytelling log and the widget name used in load errors.
     */
    private final MediaWidgetController<? extends MediaWidget,? extends MediaPlayerView> controller;

    protected String mediaFilePath;
    protected boolean showControls;
    protected boolean autoPlay;
    protected boolean loop;
    /**
     * Delay before auto-started playback, in milliseconds as passed to sendEmptyMessageDelayed;
     * the controller derives it from the widget's value in seconds.
     */
    protected int startDelay;

    /**
     * Only read in this class: when true and a delay is set, resume() rewinds and waits out the
     * delay again instead of playing from the start at once.
     */
    protected boolean wasStarted;
    protected boolean delayElapsed;

    /**
     * Bound to the main looper, so the delayed start runs on the UI thread wherever
     * scheduleStart() is called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Set only by showLoadError() and cleared only by reset(); while true, start() schedules
     * nothing.
     */
    private boolean loadFailed;

    protected abstract void release();

    protected MediaPlayerView(Context context, MediaWidgetController<? extends MediaWidget, ? extends MediaPlayerView> controller) {
        super(context);
        this.controller = controller;
    }

    /**
     * Forward touch events to controller for default gesture handling
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return controller.onInterceptTouchEvent(this, ev);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports scrollable when a child can scroll or the controller has a swipe in that
        // direction, so parents treat controller swipes like scrollable content.
        return super.canScrollVertically(direction) || controller.hasVerticalSwipe(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction) || controller.hasHorizontalSwipe(direction);
    }

    /**
     * The controller determines the measured size; visible children are measured to that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] dims = controller.measure(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dims[0], dims[1]);
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            // GONE children take no space and are skipped; every other child gets the controller's
            // size as either an exact or a maximum bound.
            if (child.getVisibility() == GONE) continue;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(dims[0], measureSpecMode(params.width));
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(dims[1], measureSpecMode(params.height));
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * MATCH_PARENT maps to EXACTLY and anything else to AT_MOST: with dims 800x450 a wrap-content
     * child may be at most 800x450, and a fixed pixel size in the params is not passed on.
     */
    private static int measureSpecMode(int layoutParam) {
        return layoutParam == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
    }

    /**
     * Cancels a pending delayed start when the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super means no pending start can fire on a view that is no longer
        // attached.
        cancelScheduledStart();
        super.onDetachedFromWindow();
    }

    /**
     * Starts playback once the delayed start message arrives.
     *
     * @see Handler.Callback for when this method is called
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_DELAYED_START: {
                // delayElapsed is set before startPlayback() runs, so it is already true during
                // that call.
                delayElapsed = true;
                startPlayback();
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Maps MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED to text; any other code comes back as
     * its decimal string, so 42 gives "42".
     */
    protected static String describeError(final int extra) {
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                return "Unknown error";
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                return "Internal error";
            }
            default:
                return Integer.toString(extra);
        }
    }

    /**
     * Same mapping for the detail codes I/O, timeout, malformed and unsupported; unmapped values
     * fall back to their number as text.
     */
    protected static String describeMediaError(final int extra) {
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                return "I/O Error";
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "Timeout";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "Malformed media file";
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "Unsupported codec";
            default:
                return Integer.toString(extra);
        }
    }

    /**
     * Logs a warning under the widget's name, frees the player and marks the load as failed.
     */
    protected void showLoadError(final String errorMessage) {
        controller.getStorytelling().getLog().log(StorytellingLog.LogMessage.builder(controller.getWidget().getName())
                .level(StorytellingLog.LogMessage.LogLevel.WARN)
                .message(String.format("Could not load media (%s)", errorMessage)).build());
        release();
        loadFailed = true;
    }

    /**
     * Passes the playing state on to the player implementation.
     *
     * @param playing the playing state
     */
    public final void setPlaying(final boolean playing) {
        applyPlaying(playing);
    }

    /**
     * Schedules the delayed start if auto play is enabled and loading did not fail.
     */
    public final void start() {
        LOG.debug("start for {}", mediaFilePath);
        // Returns early without auto play or after a failed load; otherwise the start is always
        // posted, even with a zero delay, so playback begins on a later main-loop pass.
        if (!autoPlay || loadFailed) return;
        scheduleStart();
    }

    /**
     * Resumes playback if auto play is enabled. With a start delay the media is rewound and
     * started again after the delay.
     */
    public void resume() {
        LOG.debug("resume for {}", mediaFilePath);
        if (!autoPlay) return;
        // With startDelay 2000 and wasStarted true, resume rewinds to 0 and plays again 2000 ms
        // later; with no delay or wasStarted false it calls playFromStart() at once.
        if (wasStarted && startDelay > 0) {
            seekTo(0);
            scheduleStart();
        } else playFromStart();
    }

    /**
     * Pause playback.
     */
    public void pause() {
        LOG.debug("pause for {}", mediaFilePath);
        // The pending start is removed first so a delayed message cannot restart playback after
        // the pause.
        cancelScheduledStart();
        pausePlayback();
    }

    /**
     * Cancels a pending start and stops playback.
     */
    public final void stop() {
        LOG.debug("stop for {}", mediaFilePath);
        cancelScheduledStart();
        stopPlayback();
    }

    /**
     * Stops and releases the player and clears the load error state.
     */
    public final void reset() {
        // Clearing loadFailed after releasing lets the next start() schedule playback again.
        stopPlayback();
        release();
        loadFailed = false;
    }

    protected abstract void startPlayback();

    protected abstract void playFromStart();

    protected abstract void pausePlayback();

    protected abstract void stopPlayback();

    protected abstract void applyPlaying(boolean playing);

    public abstract void seekTo(long progress);

    protected abstract long getCurrentProgress();

    public abstract long getDuration();

    /**
     * True while a delayed start is queued and not yet delivered.
     */
    protected boolean hasPendingStart() {
        return handler.hasMessages(MSG_DELAYED_START);
    }

    protected void scheduleStart() {
        handler.sendEmptyMessageDelayed(MSG_DELAYED_START, startDelay);
    }

    private void cancelScheduledStart() {
        // The null token removes every message and callback on this handler, not only
        // MSG_DELAYED_START.
        handler.removeCallbacksAndMessages(null);
    }

    protected abstract void showControls();

    protected abstract void hideControls();

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    /**
     * Unlike setShowControls(), which only stores the flag, this also calls the show or hide hook
     * right away.
     */
    public void setShowControlsAndUpdate(final boolean showControls) {
        setShowControls(showControls);
        if (showControls) {
            showControls();
        } else hideControls();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setStartDelay(final int startDelay) {
        this.startDelay = startDelay;
    }

    public int getStartDelay() {
        return startDelay;
    }
}
