/*
 * Describes a non-interactive action that animates a target through an ordered list of keyframes
 * after a delay, identified by a label. Equality and hashing are value-based and include the
 * superclass state, so two actions with the same target, delay, label and keyframes in the same
 * order compare equal.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class AnimationAction extends BaseAction {

    private String target;
    private double delay;
    private String label;
    private List<WidgetTransform> keyframes = new ArrayList<WidgetTransform>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AnimationAction that = (AnimationAction) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(that.delay, delay) != 0) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (keyframes != null ? !keyframes.equals(that.keyframes) : that.keyframes != null)
            return false;
        return target != null ? target.equals(that.target) : that.target == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(delay);
        // The 64 bits of the delay are folded into an int by xoring the high half into the low
        // half.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (keyframes != null ? keyframes.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Callers get a read-only view; addKeyframe is the only way to change the list, and it keeps
     * the order in which keyframes were added.
     */
    public List<WidgetTransform> getKeyframes() {
        return Collections.unmodifiableList(keyframes);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void addKeyframe(WidgetTransform keyframe) {
        this.keyframes.add(keyframe);
    }
}
