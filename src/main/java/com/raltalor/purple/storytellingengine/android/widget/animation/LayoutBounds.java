/*
 * Mutable value holder for a widget's edge positions, integer width and height, and opacity, all
 * starting at zero. Equality and hashing compare every field by value.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

/**
 * A class which hold all properties which might modify the layout size and position of a
 * widget. It is used by {@link WidgetTransform#setBounds(LayoutBounds)}.
 */
public class LayoutBounds {
    private float left;
    private float top;
    private float right;
    private float bottom;
    private int width;
    private int height;
    private float opacity;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LayoutBounds that = (LayoutBounds) o;

        // Float.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, so bounds that differ
        // only in the sign of a zero are unequal.
        if (Float.compare(that.left, left) != 0) return false;
        if (Float.compare(that.top, top) != 0) return false;
        if (Float.compare(that.right, right) != 0) return false;
        if (Float.compare(that.bottom, bottom) != 0) return false;
        if (Float.compare(that.opacity, opacity) != 0) return false;
        if (width != that.width) return false;
        return height == that.height;

    }

    @Override
    public int hashCode() {
        // -0.0f == +0.0f is true, so both zeros hash to 0; this stays consistent with equals,
        // since unequal objects may share a hash. NaN goes through floatToIntBits, which gives
        // every NaN the same bits.
        int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
        result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
        result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
        result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
        result = 31 * result + (opacity != +0.0f ? Float.floatToIntBits(opacity) : 0);
        // Example: with width 2 and every other field zero, the hash is 31 * 0 + 2 = 2 here, then
        // 31 * 2 + 0 = 62 as the final result.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
