/*
 * RxJava consumer that logs an error through ComposerConnectFragment's logger. It passes the
 * throwable along with a lazily built message.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

final class ErrorLogConsumer<T> implements io.reactivex.functions.Consumer {
    public static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer<>();

    @Override
    public void accept(Object value) {
        // Casts without checking, so any value that is not a Throwable throws ClassCastException.
        logError((Throwable) value);
    }

    public final void logError(Throwable throwable) {
        ComposerConnectFragment.Companion.getLogger().error(throwable, new ErrorLogMessage(throwable));
    }
}
