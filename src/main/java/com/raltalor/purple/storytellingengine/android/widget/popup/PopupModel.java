/*
 * Holds the popup's configuration: fade-in and fade-out durations, a background colour string,
 * whether a touch outside the content dismisses it, and the fullscreen mode, which starts as OFF.
 * PopupController reads these when laying out and measuring the view, and equals and hashCode
 * extend the container widget's versions with these five fields.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;

public class PopupModel extends ContainerWidget {

    /**
     * Seconds: PopupView rounds value times 1000 to milliseconds, and 0 makes the show immediate.
     */
    private float fadeInDuration;

    /**
     * Seconds, as for fade-in; 0 makes the hide immediate.
     */
    private float fadeOutDuration;

    /**
     * Parsed by ColorParser during layout; not applied when fullscreen is OFF and outside-touch
     * dismissal is off, where the view is transparent.
     */
    private String backgroundColor;

    private boolean dismissOnTouchOutside;

    /**
     * Can be set to null through the setter; equals and hashCode both handle that.
     */
    private FullscreenMode fullscreenMode = FullscreenMode.OFF;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final PopupModel that = (PopupModel) o;

        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, unlike ==.
        if (Float.compare(that.fadeInDuration, this.fadeInDuration) != 0) {
            return false;
        }
        if (Float.compare(that.fadeOutDuration, this.fadeOutDuration) != 0) {
            return false;
        }
        if (this.dismissOnTouchOutside != that.dismissOnTouchOutside) {
            return false;
        }
        if (this.backgroundColor != null ? !this.backgroundColor.equals(that.backgroundColor) : that.backgroundColor != null) {
            return false;
        }
        return this.fullscreenMode == that.fullscreenMode;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // -0.0f compares equal to +0.0f here, so both hash to 0.
        result = 31 * result + (this.fadeInDuration != +0.0f ? Float.floatToIntBits(this.fadeInDuration) : 0);
        result = 31 * result + (this.fadeOutDuration != +0.0f ? Float.floatToIntBits(this.fadeOutDuration) : 0);
        result = 31 * result + (this.backgroundColor != null ? this.backgroundColor.hashCode() : 0);
        result = 31 * result + (this.dismissOnTouchOutside ? 1 : 0);
        result = 31 * result + (this.fullscreenMode != null ? this.fullscreenMode.hashCode() : 0);
        return result;
    }

    public float getFadeInDuration() {
        return this.fadeInDuration;
    }

    public void setFadeInDuration(final float fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public float getFadeOutDuration() {
        return this.fadeOutDuration;
    }

    public void setFadeOutDuration(final float fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isDismissOnTouchOutside() {
        return this.dismissOnTouchOutside;
    }

    public void setDismissOnTouchOutside(final boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    public FullscreenMode getFullscreenMode() {
        return this.fullscreenMode;
    }

    public void setFullscreenMode(final FullscreenMode mode) {
        this.fullscreenMode = mode;
    }

    @Override
    public String getWidgetType() {
        return "popup";
    }

}
