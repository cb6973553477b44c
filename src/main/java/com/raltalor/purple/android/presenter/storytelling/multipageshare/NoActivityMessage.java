/*
 * Zero-argument Kotlin lambda, kept as a single instance, whose invoke returns a fixed message for
 * when no activity can handle the share intent, so that message is built only when the lambda is
 * called.
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoActivityMessage extends Lambda implements Function0 {
    public static final NoActivityMessage instance = new NoActivityMessage();

    NoActivityMessage() {
        super(0);
    }

    @Override
    public Object invoke() {
        return getMessage();
    }

    public final String getMessage() {
        return "No activity to handle the share intent";
    }
}
