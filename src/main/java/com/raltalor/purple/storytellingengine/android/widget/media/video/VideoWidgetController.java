/*
 * Creates the view for a video widget and feeds it scroll visibility and fullscreen results.
 * Models without bindings get a VideoPlayerView whose start, stop, orientation, toggle and
 * visibility settings are copied from the model in applyLayout; models with bindings get a
 * ScrollytellingVideoView. updateVisibility tells the view whether its center lies inside the
 * clipped visible area, and onActivityResult hands the fullscreen activity's result back to the
 * matching VideoPlayerView.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidgetController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoWidgetController extends MediaWidgetController {

    private static final Logger LOG = LoggerFactory.getLogger(VideoWidgetController.class);

    /**
     * Scratch values reused by each updateVisibility call and reset before use.
     */
    private final Point offset = new Point();

    private final Rect viewBounds = new Rect();

    /**
     * Last visibility passed to the view; it starts false, so a view never found visible never
     * receives setVisible(false).
     */
    private boolean centerVisible;

    public VideoWidgetController(StorytellingEngine storytelling, VideoWidgetModel model,
                                 AbstractWidgetController<? extends BaseWidget, ? extends View> parentController) {
        super(storytelling, model, parentController);
    }

    @Override
    protected View createView(ViewGroup hostView) {
        return createVideoView(hostView);
    }

    protected BaseVideoView createVideoView(ViewGroup hostView) {
        BaseVideoView videoView;
        Context context = storytelling.getEngineManager().getContext();
        // An empty bindings list selects the plain player; any binding selects the scroll-driven
        // view.
        if (((VideoWidgetModel) getWidget()).getBindings().isEmpty()) {
            videoView = new VideoPlayerView(context, this);
        } else {
            videoView = new ScrollytellingVideoView(context, this);
        }
        return videoView;
    }

    @Override
    protected void applyLayout(View view, ViewGroup hostView) {
        super.applyLayout(view, hostView);
        if (view instanceof VideoPlayerView) {
            VideoPlayerView videoPlayerView = (VideoPlayerView) view;
            videoPlayerView.setStartBehavior(((VideoWidgetModel) widget).getStartBehavior());
            videoPlayerView.setStopBehavior(((VideoWidgetModel) widget).getStopBehavior());
            videoPlayerView.setFullscreenOrientationMode(((VideoWidgetModel) widget).getFullscreenOrientationMode());
            // Window mode toggling is also enabled whenever the model has tangibility settings,
            // regardless of isAllowWindowModeToggle.
            boolean canBeMovedInTangibleMode = ((VideoWidgetModel) widget).getTangibility() != null;
            videoPlayerView.setAllowWindowModeToggle(((VideoWidgetModel) widget).isAllowWindowModeToggle() || canBeMovedInTangibleMode);
            videoPlayerView.setPlaybackMatchesVisibility(((VideoWidgetModel) widget).isPlaybackMatchesVisibility());
        } else if (!(view instanceof ScrollytellingVideoView)) {
            // Any view type other than the two created in createVideoView is rejected.
            throw new AssertionError("Unknown video view");
        }
    }

    @Override
    public void updateVisibility(Rect visibleFrame) {
        super.updateVisibility(visibleFrame);

        if (view != null && ((VideoWidgetModel) widget).isPlaybackMatchesVisibility()) {
            // viewBounds starts as the frame in parent coordinates and is clipped by
            // clipToScrollParents, which also fills offset. Example: left 0, top 100, size 200x100
            // and offset (0,-50) give center (100,100).
            offset.set(0, 0);
            viewBounds.set(((BaseVideoView) view).getLeft(), ((BaseVideoView) view).getTop(), ((BaseVideoView) view).getRight(), ((BaseVideoView) view).getBottom());
            boolean applied = ViewUtils.clipToScrollParents(view, viewBounds, offset);
            int centerX = ((BaseVideoView) view).getLeft() + ((BaseVideoView) view).getWidth() / 2 + offset.x;
            int centerY = ((BaseVideoView) view).getTop() + ((BaseVideoView) view).getHeight() / 2 + offset.y;
            boolean centerVisible = applied && viewBounds.contains(centerX, centerY);

            // setVisible is called only on a change, so repeated scroll updates do not pause or
            // resume again.
            if (this.centerVisible != centerVisible) {
                LOG.debug("Video center visible: {}", centerVisible);
                ((BaseVideoView) view).setVisible(centerVisible);
                this.centerVisible = centerVisible;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (view instanceof VideoPlayerView) {
            // The id check restores only the widget that launched the fullscreen activity.
            if (requestCode == 10) {
                if (resultCode == Activity.RESULT_OK) {
                    String mediaId = data.getStringExtra("mediaId");
                    if (((VideoWidgetModel) widget).getWidgetId().equals(mediaId)) {
                        boolean isPlaying = data.getBooleanExtra("isPlaying", false);
                        boolean isCompleted = data.getBooleanExtra("isCompleted", false);
                        ((VideoPlayerView) view).restoreFromFullscreen(isPlaying, isCompleted);
                    }
                }
            }
        }
        // The base class always receives the result, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
