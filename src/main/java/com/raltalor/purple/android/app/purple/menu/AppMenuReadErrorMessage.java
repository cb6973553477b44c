package com.raltalor.purple.android.app.purple.menu;

import kotlin.jvm.functions.Function0;

/** The log line of a dynamic {@code app_menu.xml} that could not be read. */
final class AppMenuReadErrorMessage implements Function0<Object> {

    private final Throwable error;

    AppMenuReadErrorMessage(Throwable error) {
        this.error = error;
    }

    @Override
    public Object invoke() {
        return "Could not read app_menu.xml: " + error.getMessage();
    }
}
