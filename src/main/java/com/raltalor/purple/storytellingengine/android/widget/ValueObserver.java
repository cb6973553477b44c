package com.raltalor.purple.storytellingengine.android.widget;

/**
 * A widget controller whose properties are driven by {@link SignalInput}s through the {@link SignalDispatcher}.
 */
public interface ValueObserver {

    /**
     * Called before the formula is evaluated: sets the observer's own variables (for example {@code duration}).
     */
    void provideValues(SignalEvaluator evaluator);

    /**
     * Called with the new value of the property named by {@code evaluator.getSignalInput().getProperty()}.
     */
    void onValueChanged(SignalEvaluator evaluator, double newValue);
}
