/*
 * Holds a text output's content and style strings alongside the outputId inherited from
 * SignalOutput, and bases equality and hashing on those three values. The start-marker and
 * end-marker accessors are the only way to reach the two strings: they read and write textContent
 * and textStyle respectively.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.widget.SignalOutput;

public class TextWidget extends SignalOutput {

    private String textContent;

    private String textStyle;

    /**
     * Setting any of the three values changes equals and hashCode, so an instance should not be
     * changed while it is stored in a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TextWidget that = (TextWidget) o;

        if (outputId != null ? !outputId.equals(that.outputId) : that.outputId != null) {
            return false;
        }
        if (textContent != null ? !textContent.equals(that.textContent) : that.textContent != null) {
            return false;
        }
        return textStyle != null ? textStyle.equals(that.textStyle) : that.textStyle == null;
    }

    @Override
    public int hashCode() {
        int result = (outputId != null ? outputId.hashCode() : 0);
        result = 31 * result + (textContent != null ? textContent.hashCode() : 0);
        result = 31 * result + (textStyle != null ? textStyle.hashCode() : 0);
        return result;
    }

    /**
     * Returns textContent, the same value compared in equals.
     */
    public String getStartMarkerId() {
        return textContent;
    }

    public void setStartMarkerId(String textContent) {
        this.textContent = textContent;
    }

    /**
     * Returns textStyle, the last value compared in equals.
     */
    public String getEndMarkerId() {
        return textStyle;
    }

    public void setEndMarkerId(String textStyle) {
        this.textStyle = textStyle;
    }
}
