/*
 * Supplies a KioskEventBus by handing the KioskApplication from its provider to
 * PurpleKioskModule.provideKioskSettings. Like the other application-based factories in this
 * package, it does no caching, and each get() calls the module again.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskSettingsFactory implements Factory<KioskEventBus> {
    private final Provider<KioskApplication> contextProvider;

    public KioskSettingsFactory(Provider<KioskApplication> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public KioskEventBus get() {
        return provideKioskSettings(this.contextProvider.get());
    }

    public static KioskEventBus provideKioskSettings(Provider<KioskApplication> contextProvider) {
        return provideKioskSettings(contextProvider.get());
    }

    public static KioskSettingsFactory create(Provider<KioskApplication> contextProvider) {
        return new KioskSettingsFactory(contextProvider);
    }

    public static KioskEventBus provideKioskSettings(KioskApplication kioskApplication) {
        // The module must not return null here; if it does, this line throws a
        // NullPointerException with the given message.
        return Preconditions.checkNotNull(PurpleKioskModule.provideKioskSettings(kioskApplication), "Cannot return null from a non-@Nullable @Provides method");
    }
}
