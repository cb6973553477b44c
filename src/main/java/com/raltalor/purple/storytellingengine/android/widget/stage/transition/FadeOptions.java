package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * A cross fade between two scenes. The middle key (0..1) is the point of the duration at which both scenes
 * are half visible.
 */
public class FadeOptions extends Transition {

    private float middleKey = 0.5f;

    public float getMiddleKey() {
        return middleKey;
    }

    public void setMiddleKey(final float middleKey) {
        this.middleKey = Math.max(0f, Math.min(1f, middleKey));
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o) && Float.compare(middleKey, ((FadeOptions) o).middleKey) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Float.floatToIntBits(middleKey);
    }
}
