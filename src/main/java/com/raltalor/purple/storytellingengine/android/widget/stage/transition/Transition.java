package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * The transition a stage plays when it leaves a scene (the stage keeps one per scene, in scene order).
 * A transition of no duration is a cut: it is not enabled, and the scene's {@code exit} actions run instead.
 */
public abstract class Transition {

    private float duration;

    /**
     * @return the duration in seconds
     */
    public float getDuration() {
        return duration;
    }

    public void setDuration(final float duration) {
        this.duration = duration;
    }

    public boolean isEnabled() {
        return duration > 0f;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Float.compare(duration, ((Transition) o).duration) == 0;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(duration);
    }
}
