/*
 * Supplies an ErrorReporter to the dependency graph by passing the KioskApplication from its
 * provider to PurpleKioskModule.provideAppAnalytics. Nothing is cached, so every get() runs the
 * module method again.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponentFactory implements Factory<ErrorReporter> {
    private final Provider<KioskApplication> contextProvider;

    public AppComponentFactory(Provider<KioskApplication> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ErrorReporter get() {
        // The application is fetched from the provider on each call, not once at construction.
        return provideAppComponent(this.contextProvider.get());
    }

    public static ErrorReporter provideAppComponent(Provider<KioskApplication> contextProvider) {
        return provideAppComponent(contextProvider.get());
    }

    public static AppComponentFactory create(Provider<KioskApplication> contextProvider) {
        return new AppComponentFactory(contextProvider);
    }

    public static ErrorReporter provideAppComponent(KioskApplication kioskApplication) {
        // If the module returns null, this throws a NullPointerException with this message instead
        // of injecting null.
        return Preconditions.checkNotNull(PurpleKioskModule.provideAppAnalytics(kioskApplication), "Cannot return null from a non-@Nullable @Provides method");
    }
}
