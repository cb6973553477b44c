package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * The transition a stage plays when it leaves a scene (the stage keeps one per scene, in scene order), by a jump or
 * when a timed scene's time is up.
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
