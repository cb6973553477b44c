/*
 * Supplies a MetadataManager by handing the KioskApplication from its provider to
 * PurpleKioskModule.provideAppRouter and rejecting a null result. This class keeps only the
 * provider and does no caching or scoping itself, so every get() calls the module method again.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppSettingsFactory implements Factory<MetadataManager> {
    private final Provider<KioskApplication> contextProvider;

    public AppSettingsFactory(Provider<KioskApplication> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public MetadataManager get() {
        return provideAppSettings(this.contextProvider.get());
    }

    public static MetadataManager provideAppSettings(Provider<KioskApplication> contextProvider) {
        return provideAppSettings(contextProvider.get());
    }

    /**
     * Returns a new factory on each call, and the only state it holds is the provider it wraps.
     */
    public static AppSettingsFactory create(Provider<KioskApplication> contextProvider) {
        return new AppSettingsFactory(contextProvider);
    }

    public static MetadataManager provideAppSettings(KioskApplication kioskApplication) {
        return Preconditions.checkNotNull(PurpleKioskModule.provideAppRouter(kioskApplication), "Cannot return null from a non-@Nullable @Provides method");
    }
}
