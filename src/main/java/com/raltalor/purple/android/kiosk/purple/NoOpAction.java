/*
 * Singleton zero-argument Kotlin function with an empty body, passed to KotlinLogging.logger in
 * KioskMergerKt.
 */
package com.raltalor.purple.android.kiosk.purple;

/**
 * Empty function passed when creating the logger.
 */
final class NoOpAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final NoOpAction INSTANCE;

    public final void run() {
    }

    static {
        NoOpAction noOpAction;
        INSTANCE = noOpAction = new NoOpAction();
    }

    NoOpAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        // Function0 must return a value, so the empty run is followed by returning Unit.
        run();
        return kotlin.Unit.INSTANCE;
    }
}
