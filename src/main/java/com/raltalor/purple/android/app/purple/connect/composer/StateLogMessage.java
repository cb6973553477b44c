/*
 * Lazy log message "State: " plus the view state's string form. String.valueOf turns a null state
 * into "null" instead of throwing.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

final class StateLogMessage extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final ComposerConnectFragmentViewModel.ViewState state;

    @Override
    public Object invoke() {
        return describeState();
    }

    public final String describeState() {
        return "State: " + String.valueOf(state);
    }

    StateLogMessage(ComposerConnectFragmentViewModel.ViewState state) {
        super(0);
        this.state = state;
    }
}
