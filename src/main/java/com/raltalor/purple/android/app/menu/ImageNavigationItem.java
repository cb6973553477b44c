package com.raltalor.purple.android.app.menu;

import java.util.Objects;

/**
 * An image in the app menu's header or footer ({@code <item type="image" url="logo.png" .../>}): the image file of the
 * app resources, an optional background colour, its height and padding in dp (no top/bottom padding: the list's
 * default).
 */
public final class ImageNavigationItem {

    public static final String TYPE = "image";

    /** The height of an image whose item gives none, in dp. */
    public static final float DEFAULT_HEIGHT = 96f;

    private final String url;
    private final String backgroundColor;
    private final float height;
    private final float paddingLeft;
    private final float paddingRight;
    private final Float paddingTop;
    private final Float paddingBottom;

    public ImageNavigationItem(String url, String backgroundColor, float height, float paddingLeft, float paddingRight,
            Float paddingTop, Float paddingBottom) {
        this.url = url;
        this.backgroundColor = backgroundColor;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    public String getUrl() {
        return url;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public float getHeight() {
        return height;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public Float getPaddingTop() {
        return paddingTop;
    }

    public Float getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageNavigationItem)) {
            return false;
        }
        ImageNavigationItem that = (ImageNavigationItem) o;
        return Objects.equals(url, that.url) && Objects.equals(backgroundColor, that.backgroundColor)
                && height == that.height && paddingLeft == that.paddingLeft && paddingRight == that.paddingRight
                && Objects.equals(paddingTop, that.paddingTop) && Objects.equals(paddingBottom, that.paddingBottom);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, backgroundColor, height, paddingLeft, paddingRight, paddingTop, paddingBottom);
    }

    @Override
    public String toString() {
        return "ImageNavigationItem{url=" + url + ", height=" + height + '}';
    }
}
