/*
 * Holds one keyframe of a widget animation: an optional name, optional layout bounds, scale,
 * rotation, pivot, and a TextStyle stored as transition. A new instance starts with scale 1,
 * rotation 0 and both pivots at 0.5, while name, bounds and transition stay null. Equality and
 * hashing cover all seven fields, and bounds and transition are compared through their own equals.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

/**
 * A class which holds properties of a widget view which might
 * be animated. It is used in the list of {@link AnimationAction#getKeyframes()}.
 */
public class WidgetTransform extends BaseElement {

    private String name;
    private LayoutBounds bounds;
    /**
     * Starts at 1 rather than the float default of 0, so a transform that never calls setScale
     * compares unequal to one set to 0.
     */
    private float scale = 1;
    private float rotation;
    /**
     * Both pivots default to 0.5; the setters store any value without range checks.
     */
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    private TextStyle transition;

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public LayoutBounds getBounds() {
        return bounds;
    }

    /**
     * The bounds object is stored by reference, so later changes to it also change this
     * transform's equality and hash.
     */
    public void setBounds(LayoutBounds bounds) {
        this.bounds = bounds;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float centerX) {
        this.pivotX = centerX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float centerY) {
        this.pivotY = centerY;
    }

    public TextStyle getTransition() {
        return transition;
    }

    public void setTransition(TextStyle transition) {
        this.transition = transition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WidgetTransform that = (WidgetTransform) o;

        if (Float.compare(that.rotation, rotation) != 0) return false;
        if (Float.compare(that.scale, scale) != 0) return false;
        if (Float.compare(that.pivotX, pivotX) != 0) return false;
        if (Float.compare(that.pivotY, pivotY) != 0) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (bounds != null ? !bounds.equals(that.bounds) : that.bounds != null) return false;
        return transition != null ? transition.equals(that.transition) : that.transition == null;

    }

    @Override
    public int hashCode() {
        // Zero rotation, positive or negative, hashes as 0; fields are mixed in a different order
        // than equals checks them, which does not matter since both cover the same fields.
        int result = (rotation != +0.0f ? Float.floatToIntBits(rotation) : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + (bounds != null ? bounds.hashCode() : 0);
        result = 31 * result + (transition != null ? transition.hashCode() : 0);
        result = 31 * result + (pivotX != +0.0f ? Float.floatToIntBits(pivotX) : 0);
        result = 31 * result + (pivotY != +0.0f ? Float.floatToIntBits(pivotY) : 0);
        return result;
    }
}
