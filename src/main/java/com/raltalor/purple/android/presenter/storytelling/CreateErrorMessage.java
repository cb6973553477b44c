/*
 * A zero-argument Kotlin function that builds a bookmark-creation error message from a captured
 * throwable, building the text only when invoke is called.
 */
package com.raltalor.purple.android.presenter.storytelling;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CreateErrorMessage extends Lambda implements Function0 {
    final Throwable throwable;

    @Override
    public Object invoke() {
        return message();
    }

    public final String message() {
        StringBuilder sb = new StringBuilder();
        sb.append("Error creating bookmark: ");
        // A throwable with no message appends the text null.
        sb.append(this.throwable.getMessage());
        return sb.toString();
    }

    CreateErrorMessage(Throwable throwable) {
        super(0);
        this.throwable = throwable;
    }
}
