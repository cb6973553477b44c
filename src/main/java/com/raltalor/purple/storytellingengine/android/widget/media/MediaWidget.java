/*
 * Holds the configuration of a media widget: media location, control visibility, looping, auto
 * play, a start delay in seconds and the signal inputs bound to it. The controller reads these
 * values to set up the player view and to register the bindings; equals() and hashCode() cover
 * every field on top of the base widget's equality.
 */
package com.raltalor.purple.storytellingengine.android.widget.media;

import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MediaWidget extends STWidget {

    protected String mediaUrl;
    /**
     * Controls are shown and playback starts automatically unless these are turned off.
     */
    protected boolean showControls = true;
    protected boolean loop;
    /**
     * Seconds; the controller multiplies by 1000 and truncates to whole milliseconds.
     */
    protected float startDelaySeconds;
    protected boolean autoPlay = true;

    protected final List<SignalInput> bindings = new ArrayList<>();

    protected MediaWidget() {
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public float getStartDelaySeconds() {
        return startDelaySeconds;
    }

    public void setStartDelaySeconds(float startDelaySeconds) {
        this.startDelaySeconds = startDelaySeconds;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Returns a read-only view backed by the live list, so later addBinding() calls show up in it
     * but callers cannot change it.
     */
    public List<SignalInput> getBindings() {
        return Collections.unmodifiableList(bindings);
    }

    public void addBinding(final SignalInput binding) {
        bindings.add(binding);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MediaWidget that = (MediaWidget) o;

        if (showControls != that.showControls) return false;
        if (loop != that.loop) return false;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Float.compare(that.startDelaySeconds, startDelaySeconds) != 0) return false;
        if (autoPlay != that.autoPlay) return false;
        if (mediaUrl != null ? !mediaUrl.equals(that.mediaUrl) : that.mediaUrl != null) return false;
        return bindings != null ? bindings.equals(that.bindings) : that.bindings == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mediaUrl != null ? mediaUrl.hashCode() : 0);
        result = 31 * result + (showControls ? 1 : 0);
        result = 31 * result + (loop ? 1 : 0);
        // Both +0.0f and -0.0f compare equal to +0.0f here and hash to 0; this stays consistent
        // with equals(), which separates them, because unequal objects may share a hash.
        result = 31 * result + (startDelaySeconds != +0.0f ? Float.floatToIntBits(startDelaySeconds) : 0);
        result = 31 * result + (autoPlay ? 1 : 0);
        result = 31 * result + (bindings != null ? bindings.hashCode() : 0);
        return result;
    }

}
