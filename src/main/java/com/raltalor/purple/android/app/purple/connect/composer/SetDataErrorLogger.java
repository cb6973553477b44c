/*
 * Kotlin one-argument function that logs a throwable through ComposerConnectFragment's logger with
 * a "Could not set data" message. It holds no state, so the single INSTANCE can be shared.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.Unit;

final class SetDataErrorLogger extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final SetDataErrorLogger INSTANCE = new SetDataErrorLogger();

    @Override
    public Object invoke(Object o) {
        // The unchecked cast throws ClassCastException for any argument that is not a Throwable.
        logError((Throwable) o);
        // Function1 must return a value, so Unit stands for "no result".
        return Unit.INSTANCE;
    }

    public final void logError(Throwable throwable) {
        ComposerConnectFragment.Companion.getLogger().error(throwable, new SetDataErrorMessage(throwable));
    }

    SetDataErrorLogger() {
        super(1);
    }
}
