/*
 * Supplies a de.psdev.asyncotto.EventBus from PurpleKioskModule.createEventBus, which takes no
 * inputs, so the factory needs no provider fields.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConverterFactory implements Factory<de.psdev.asyncotto.EventBus> {
    private static final ConverterFactory INSTANCE = new ConverterFactory();

    @Override
    public de.psdev.asyncotto.EventBus get() {
        return converter();
    }

    public static de.psdev.asyncotto.EventBus converter() {
        return provideConverter();
    }

    /**
     * Returns the same shared INSTANCE each time, since the factory has no instance fields to tell
     * instances apart.
     */
    public static ConverterFactory create() {
        return INSTANCE;
    }

    public static de.psdev.asyncotto.EventBus provideConverter() {
        return Preconditions.checkNotNull(PurpleKioskModule.createEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
