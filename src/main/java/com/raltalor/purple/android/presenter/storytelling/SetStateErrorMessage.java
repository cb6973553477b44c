/*
 * A zero-argument Kotlin function that builds the message for a failed bookmark state change from
 * a captured IOException, building the text on each invoke.
 */
package com.raltalor.purple.android.presenter.storytelling;

import java.io.IOException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SetStateErrorMessage extends Lambda implements Function0 {
    final IOException exception;

    @Override
    public Object invoke() {
        return message();
    }

    public final String message() {
        StringBuilder sb = new StringBuilder();
        sb.append("Could not set state of bookmark: ");
        // A null exception message appears as the literal text null.
        sb.append(this.exception.getMessage());
        return sb.toString();
    }

    SetStateErrorMessage(IOException exception) {
        super(0);
        this.exception = exception;
    }
}
