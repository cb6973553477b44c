/*
 * Holds a video widget's settings on top of MediaWidget: start and stop behaviour, fullscreen
 * orientation, whether window mode may be toggled, and whether playback follows visibility.
 * VideoWidgetController reads these getters when configuring a VideoPlayerView and, for the
 * visibility flag, on every updateVisibility call. Defaults are STAY_MINIMIZED, LEAVE_FULLSCREEN
 * and MATCH_APP, with both flags false.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoWidgetModel extends MediaWidget {

    private static final Logger LOG = LoggerFactory.getLogger(VideoWidgetModel.class);

    private StartBehavior startBehavior = StartBehavior.STAY_MINIMIZED;

    private StopBehavior stopBehavior = StopBehavior.LEAVE_FULLSCREEN;

    private FullscreenOrientationMode fullscreenOrientationMode = FullscreenOrientationMode.MATCH_APP;

    private boolean allowWindowModeToggle;

    private boolean playbackMatchesVisibility;

    public VideoWidgetModel() {
        super();
    }

    /**
     * Equal only for the same concrete class with equal base fields and matching toggle flag,
     * start and stop behaviour and orientation mode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        VideoWidgetModel that = (VideoWidgetModel) o;

        if (allowWindowModeToggle != that.allowWindowModeToggle) return false;
        if (startBehavior != that.startBehavior) return false;
        if (stopBehavior != that.stopBehavior) return false;
        return fullscreenOrientationMode == that.fullscreenOrientationMode;

    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares using the 31 multiplier, so equal models hash
        // alike; a null enum contributes 0.
        int result = super.hashCode();
        result = 31 * result + (startBehavior != null ? startBehavior.hashCode() : 0);
        result = 31 * result + (stopBehavior != null ? stopBehavior.hashCode() : 0);
        result = 31 * result + (fullscreenOrientationMode != null ? fullscreenOrientationMode.hashCode() : 0);
        result = 31 * result + (allowWindowModeToggle ? 1 : 0);
        return result;
    }

    @Override
    public String getWidgetType() {
        return "video";
    }

    public void setStartBehavior(StartBehavior startBehavior) {
        this.startBehavior = startBehavior;
    }

    public StartBehavior getStartBehavior() {
        return startBehavior;
    }

    public void setStopBehavior(StopBehavior stopBehavior) {
        this.stopBehavior = stopBehavior;
    }

    public StopBehavior getStopBehavior() {
        return stopBehavior;
    }

    public FullscreenOrientationMode getFullscreenOrientationMode() {
        return fullscreenOrientationMode;
    }

    public void setFullscreenOrientationMode(FullscreenOrientationMode fullscreenOrientationMode) {
        this.fullscreenOrientationMode = fullscreenOrientationMode;
    }

    public void setAllowWindowModeToggle(boolean allowWindowModeToggle) {
        this.allowWindowModeToggle = allowWindowModeToggle;
    }

    public boolean isAllowWindowModeToggle() {
        return allowWindowModeToggle;
    }

    public void setPlaybackMatchesVisibility(boolean playbackMatchesVisibility) {
        this.playbackMatchesVisibility = playbackMatchesVisibility;
    }

    public boolean isPlaybackMatchesVisibility() {
        return playbackMatchesVisibility;
    }
}
