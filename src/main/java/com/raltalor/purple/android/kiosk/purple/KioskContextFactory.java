/*
 * Supplies a KioskApplication by giving the PurpleKioskContext from its provider to
 * PurpleKioskModule.createKioskComponent and returning the non-null result. Other factories in
 * this package, such as the AppContext and ErrorReporter ones, take a Provider<KioskApplication>,
 * so this factory's output type is the input they consume.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskContextFactory implements Factory<KioskApplication> {
    private final Provider<PurpleKioskContext> contextProvider;

    public KioskContextFactory(Provider<PurpleKioskContext> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public KioskApplication get() {
        // The context is fetched from the provider at each call, not captured at construction.
        return provideKioskContext(this.contextProvider.get());
    }

    public static KioskApplication provideKioskContext(Provider<PurpleKioskContext> contextProvider) {
        return provideKioskContext(contextProvider.get());
    }

    public static KioskContextFactory create(Provider<PurpleKioskContext> contextProvider) {
        return new KioskContextFactory(contextProvider);
    }

    public static KioskApplication provideKioskContext(PurpleKioskContext purpleKioskContext) {
        return Preconditions.checkNotNull(PurpleKioskModule.createKioskComponent(purpleKioskContext), "Cannot return null from a non-@Nullable @Provides method");
    }
}
