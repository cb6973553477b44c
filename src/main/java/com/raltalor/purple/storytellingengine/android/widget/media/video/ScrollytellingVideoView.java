package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.ThreadManager;
import com.raltalor.purple.storytellingengine.android.util.BitmapUtils;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view of a video widget whose media time is bound to a signal of the page ({@code currentMediaTime}, for
 * example the scroll offset of a text): the video doesn't run by itself, the signal moves it
 * ({@link VideoWidgetController} seeks it) and the view shows the frame at that time.
 */
public class ScrollytellingVideoView extends BaseVideoView implements WidgetView<VideoWidgetModel, VideoWidgetController> {

    private static final Logger LOG = LoggerFactory.getLogger(ScrollytellingVideoView.class);

    private final VideoWidgetController videoController;

    private final ExoPlayerView exoPlayerView;

    private Drawable foregroundDrawable;

    /** The media time whose frame is wanted; frames of older requests are dropped. */
    private volatile long requestedPosition = -1;

    public ScrollytellingVideoView(Context context, VideoWidgetController videoController) {
        super(context, videoController);
        this.videoController = videoController;
        exoPlayerView = new ExoPlayerView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(exoPlayerView, layoutParams);
        exoPlayerView.setUseControls(false);
        setWillNotDraw(false);
    }

    @Override
    protected void load(boolean startPlayback) {
        if (TextUtils.isEmpty(mediaFilePath)) {
            return;
        }
        try {
            exoPlayerView.setVideoPath(mediaFilePath, false);
            exoPlayerView.setPlayWhenReady(false);
        } catch (IllegalArgumentException e) {
            LOG.warn("Error loading video: {}", e.getMessage(), e);
            showError(e.getMessage());
            return;
        }
        showFrame(0);
    }

    @Override
    public void seekTo(long position) {
        exoPlayerView.seekTo(position);
        showFrame(position);
    }

    /**
     * Loads the frame at the media time (milliseconds) off the main thread and shows it.
     */
    private void showFrame(long position) {
        requestedPosition = position;
        ThreadManager threadManager = videoController.getStorytelling().getWidgetRegistry();
        String path = mediaFilePath;
        threadManager.getThreadPoolExecutor("LazyLoadingThread").execute(() -> {
            if (requestedPosition != position) {
                return;
            }
            Bitmap frame = BitmapUtils.getVideoFrame(path.startsWith("/") ? "file://" + path : path, 1,
                    position * 1000);
            threadManager.getMainHandler().post(() -> {
                if (requestedPosition == position && frame != null) {
                    exoPlayerView.setThumbnail(frame);
                }
            });
        });
    }

    /**
     * The signal gives the media time: the video never starts by itself, whatever the widget's auto play says.
     */
    @Override
    public void setAutoPlay(boolean autoPlay) {
        super.setAutoPlay(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            exoPlayerView.setPlayWhenReady(false);
        }
    }

    @Override
    protected void startPlayback() {
        exoPlayerView.setPlayWhenReady(true);
    }

    @Override
    protected void restartPlayback() {
        startPlayback();
    }

    @Override
    protected void pausePlayback() {
        exoPlayerView.setPlayWhenReady(false);
    }

    @Override
    protected void stopPlayback() {
        exoPlayerView.setPlayWhenReady(false);
        exoPlayerView.seekTo(0);
    }

    @Override
    protected void release() {
        exoPlayerView.release(true);
    }

    @Override
    public long getDuration() {
        return exoPlayerView.getDuration();
    }

    @Override
    protected long getCurrentProgress() {
        return exoPlayerView.getCurrentPosition();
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(canvas);
        }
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
}
