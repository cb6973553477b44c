/*
 * Lazy log message "Error: " plus the throwable's message, built only when the logger invokes it.
 * A null message gives "Error: null".
 */
package com.raltalor.purple.android.app.purple.connect.composer;

final class ErrorLogMessage extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final Throwable throwable;

    @Override
    public Object invoke() {
        return describeError();
    }

    public final String describeError() {
        return "Error: " + throwable.getMessage();
    }

    ErrorLogMessage(Throwable throwable) {
        super(0);
        this.throwable = throwable;
    }
}
