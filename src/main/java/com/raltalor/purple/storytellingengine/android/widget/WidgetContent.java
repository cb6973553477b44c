package com.raltalor.purple.storytellingengine.android.widget;

/**
 * The current values of a {@link SignalOutput}, as a widget sends them through the
 * {@link SignalDispatcher}: it writes them as variables into each evaluator bound to the output.
 */
public abstract class WidgetContent {

    private final SignalOutput output;

    protected WidgetContent(final SignalOutput output) {
        this.output = output;
    }

    public SignalOutput getOutput() {
        return output;
    }

    public String getOutputId() {
        return output != null ? output.getOutputId() : null;
    }

    public abstract void writeTo(SignalEvaluator evaluator);
}
