/*
 * Exposes a KioskManagerImpl as the KioskManager type. It takes the implementation from its
 * provider and returns what PurpleKioskModule.createKioskManager makes of it.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskManagerFactory implements Factory<KioskManager> {
    private final Provider<KioskManagerImpl> kioskManagerImplProvider;

    public KioskManagerFactory(Provider<KioskManagerImpl> kioskManagerImplProvider) {
        this.kioskManagerImplProvider = kioskManagerImplProvider;
    }

    @Override
    public KioskManager get() {
        // The implementation is requested on each call and not held here, so repeated get() calls
        // return the same manager only if the provider or the module reuses one.
        return provideKioskManager(this.kioskManagerImplProvider.get());
    }

    public static KioskManager provideKioskManager(Provider<KioskManagerImpl> kioskManagerImplProvider) {
        return provideKioskManager(kioskManagerImplProvider.get());
    }

    public static KioskManagerFactory create(Provider<KioskManagerImpl> kioskManagerImplProvider) {
        return new KioskManagerFactory(kioskManagerImplProvider);
    }

    public static KioskManager provideKioskManager(KioskManagerImpl kioskManagerImpl) {
        return Preconditions.checkNotNull(PurpleKioskModule.createKioskManager(kioskManagerImpl), "Cannot return null from a non-@Nullable @Provides method");
    }
}
