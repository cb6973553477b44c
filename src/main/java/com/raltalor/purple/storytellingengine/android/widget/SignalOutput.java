package com.raltalor.purple.storytellingengine.android.widget;

/**
 * A source of signal values in a page document (for example a text segment whose scroll offset drives an
 * animation). Its output id is what a {@link SignalInput} names as its source.
 */
public abstract class SignalOutput {

    protected String outputId;

    public String getOutputId() {
        return outputId;
    }

    public void setOutputId(final String outputId) {
        this.outputId = outputId;
    }
}
