package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConverterFactory implements Factory<de.psdev.a.a_2> {
    private static final ConverterFactory INSTANCE = new ConverterFactory();

    @Override
    public de.psdev.a.a_2 get() {
        return converter();
    }

    public static de.psdev.a.a_2 converter() {
        return provideConverter();
    }

    public static ConverterFactory create() {
        return INSTANCE;
    }

    public static de.psdev.a.a_2 provideConverter() {
        return Preconditions.checkNotNull(PurpleKioskModule.createEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
