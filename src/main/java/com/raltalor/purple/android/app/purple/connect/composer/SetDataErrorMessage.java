/*
 * Lazy log message "Could not set data: " plus the throwable's message. It is built only when
 * invoked, and a null message gives the text "null".
 */
package com.raltalor.purple.android.app.purple.connect.composer;

final class SetDataErrorMessage extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final Throwable throwable;

    @Override
    public Object invoke() {
        return describeSetDataError();
    }

    public final String describeSetDataError() {
        return "Could not set data: " + throwable.getMessage();
    }

    SetDataErrorMessage(Throwable throwable) {
        super(0);
        this.throwable = throwable;
    }
}
