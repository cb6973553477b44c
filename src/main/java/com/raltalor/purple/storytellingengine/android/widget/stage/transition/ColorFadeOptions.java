package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * A fade through a colour: the old scene fades to the colour, the colour stays for the pause (seconds),
 * then fades to the new scene.
 */
public class ColorFadeOptions extends Transition {

    private String color;

    private float pause;

    public String getColor() {
        return color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public float getPause() {
        return pause;
    }

    public void setPause(final float pause) {
        this.pause = pause;
    }

    @Override
    public boolean equals(final Object o) {
        if (!super.equals(o)) {
            return false;
        }
        final ColorFadeOptions that = (ColorFadeOptions) o;
        return Float.compare(pause, that.pause) == 0 && java.util.Objects.equals(color, that.color);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + java.util.Objects.hash(color, pause);
    }
}
