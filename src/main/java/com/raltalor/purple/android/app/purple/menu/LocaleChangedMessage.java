package com.raltalor.purple.android.app.purple.menu;

import kotlin.jvm.functions.Function0;

/** The log line of a locale change, which reloads the menu in the new language. */
final class LocaleChangedMessage implements Function0<Object> {

    public static final LocaleChangedMessage INSTANCE = new LocaleChangedMessage();

    private LocaleChangedMessage() {
    }

    @Override
    public Object invoke() {
        return "Locale changed: reloading the app menu";
    }
}
