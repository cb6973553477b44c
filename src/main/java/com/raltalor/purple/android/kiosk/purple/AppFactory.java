/*
 * Supplies an AppContext by passing the KioskApplication from its provider to
 * PurpleKioskModule.provideAppInfo. get(), the Provider overload and the direct overload all end
 * in that one call.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppFactory implements Factory<AppContext> {
    private final Provider<KioskApplication> contextProvider;

    public AppFactory(Provider<KioskApplication> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public AppContext get() {
        return provideApp(this.contextProvider.get());
    }

    /**
     * Static entry that resolves the provider once and then delegates, so callers need no factory
     * instance.
     */
    public static AppContext provideApp(Provider<KioskApplication> contextProvider) {
        return provideApp(contextProvider.get());
    }

    public static AppFactory create(Provider<KioskApplication> contextProvider) {
        return new AppFactory(contextProvider);
    }

    public static AppContext provideApp(KioskApplication kioskApplication) {
        // A null from the module fails here with a NullPointerException.
        return Preconditions.checkNotNull(PurpleKioskModule.provideAppInfo(kioskApplication), "Cannot return null from a non-@Nullable @Provides method");
    }
}
