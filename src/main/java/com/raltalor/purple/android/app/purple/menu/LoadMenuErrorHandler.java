package com.raltalor.purple.android.app.purple.menu;

import io.reactivex.functions.Consumer;

/** Logs a menu that could not be loaded (neither the dynamic nor the bundled document). */
final class LoadMenuErrorHandler implements Consumer<Throwable> {

    public static final LoadMenuErrorHandler INSTANCE = new LoadMenuErrorHandler();

    private LoadMenuErrorHandler() {
    }

    @Override
    public void accept(Throwable throwable) {
        PurpleAppMenuManager.Companion.getLogger().error("Could not load the app menu: " + throwable.getMessage(), throwable);
    }
}
