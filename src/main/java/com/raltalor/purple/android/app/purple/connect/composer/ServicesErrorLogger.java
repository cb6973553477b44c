package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Logs an error of the discovered-services stream that the Composer list shows. */
final class ServicesErrorLogger implements Function1<Throwable, Unit> {
    public static final ServicesErrorLogger INSTANCE = new ServicesErrorLogger();

    private ServicesErrorLogger() {
    }

    @Override
    public Unit invoke(Throwable throwable) {
        ComposerConnectFragment.Companion.getLogger().error("Error while discovering Composers", throwable);
        return Unit.INSTANCE;
    }
}
