/*
 * Builds a KioskSynchronizer from two dependencies, a KioskStore and a BookmarkManager. It
 * resolves each one from its provider and passes both to
 * PurpleKioskModule.createKioskDataRepository. Every get() resolves both providers again and calls
 * the module anew, and a null result raises a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceFactory implements Factory<KioskSynchronizer> {
    private final Provider<BookmarkManager> appDataProvider;
    private final Provider<KioskStore> kioskRepositoryProvider;

    /**
     * The parameters come store first and bookmarks second, the same order used by create() and
     * both provideDataSource overloads.
     */
    public DataSourceFactory(Provider<KioskStore> kioskRepositoryProvider, Provider<BookmarkManager> appDataProvider) {
        this.kioskRepositoryProvider = kioskRepositoryProvider;
        this.appDataProvider = appDataProvider;
    }

    @Override
    public KioskSynchronizer get() {
        // The store is resolved before the bookmark manager because Java evaluates arguments left
        // to right, so if both providers build new objects, the store is built first.
        return provideDataSource(this.kioskRepositoryProvider.get(), this.appDataProvider.get());
    }

    public static KioskSynchronizer provideDataSource(Provider<KioskStore> kioskRepositoryProvider, Provider<BookmarkManager> appDataProvider) {
        return provideDataSource(kioskRepositoryProvider.get(), appDataProvider.get());
    }

    public static DataSourceFactory create(Provider<KioskStore> kioskRepositoryProvider, Provider<BookmarkManager> appDataProvider) {
        return new DataSourceFactory(kioskRepositoryProvider, appDataProvider);
    }

    public static KioskSynchronizer provideDataSource(KioskStore kioskStore, BookmarkManager bookmarkManager) {
        return Preconditions.checkNotNull(PurpleKioskModule.createKioskDataRepository(kioskStore, bookmarkManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
