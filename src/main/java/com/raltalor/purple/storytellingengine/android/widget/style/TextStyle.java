package com.raltalor.purple.storytellingengine.android.widget.style;

/**
 * A style block of a page document. Its slots are read by the part that uses the style: text frames read the
 * font and paddings; a background reads the fill colour from {@code fontName}, the corner radius from
 * {@code lineHeight} and the padding from {@code fontSize}; a border reads its colour from {@code textColor} and
 * its width from {@code fontSize}; a shadow is on when {@code bold} is set and takes its offsets, blur, colour
 * ({@code alignment}) and opacity ({@code marginBottom}) from the other slots.
 */
public class TextStyle {

    private String fontName;

    private int fontSize;

    private String textColor;

    private int lineHeight;

    private String alignment;

    private boolean bold;

    private float marginTop;

    private float marginLeft;

    private float marginRight;

    private float marginBottom;

    private float paddingTop;

    private float paddingLeft;

    private float paddingRight;

    private float paddingBottom;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(final String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(final String textColor) {
        this.textColor = textColor;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(final int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(final String alignment) {
        this.alignment = alignment;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(final boolean bold) {
        this.bold = bold;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(final float marginTop) {
        this.marginTop = marginTop;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(final float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(final float marginRight) {
        this.marginRight = marginRight;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(final float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(final float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(final float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(final float paddingRight) {
        this.paddingRight = paddingRight;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(final float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TextStyle that = (TextStyle) o;
        return java.util.Objects.equals(fontName, that.fontName)
                && fontSize == that.fontSize
                && java.util.Objects.equals(textColor, that.textColor)
                && lineHeight == that.lineHeight
                && java.util.Objects.equals(alignment, that.alignment)
                && bold == that.bold
                && Float.compare(marginTop, that.marginTop) == 0
                && Float.compare(marginLeft, that.marginLeft) == 0
                && Float.compare(marginRight, that.marginRight) == 0
                && Float.compare(marginBottom, that.marginBottom) == 0
                && Float.compare(paddingTop, that.paddingTop) == 0
                && Float.compare(paddingLeft, that.paddingLeft) == 0
                && Float.compare(paddingRight, that.paddingRight) == 0
                && Float.compare(paddingBottom, that.paddingBottom) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(fontName, fontSize, textColor, lineHeight, alignment, bold, marginTop, marginLeft, marginRight, marginBottom, paddingTop, paddingLeft, paddingRight, paddingBottom);
    }
}
