/*
 * Supplies a DownloadState by taking a PurpleIssueCleanupManager from its provider and passing it
 * to PurpleKioskModule.createKioskRepository.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.DownloadState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskStoreFactory implements Factory<DownloadState> {
    private final Provider<PurpleIssueCleanupManager> storeProvider;

    public KioskStoreFactory(Provider<PurpleIssueCleanupManager> storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public DownloadState get() {
        // The cleanup manager is resolved on each call and passed straight on, so this factory
        // holds no state besides the provider.
        return provideKioskStore(this.storeProvider.get());
    }

    public static DownloadState provideKioskStore(Provider<PurpleIssueCleanupManager> storeProvider) {
        return provideKioskStore(storeProvider.get());
    }

    public static DownloadState provideKioskStore(PurpleIssueCleanupManager purpleIssueCleanupManager) {
        // A null from the module throws a NullPointerException.
        return Preconditions.checkNotNull(PurpleKioskModule.createKioskRepository(purpleIssueCleanupManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
