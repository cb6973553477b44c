/*
 * Exposes a SqliteKioskRepository as the KioskStore type: the repository comes from its provider
 * and is passed through PurpleKioskModule.createKioskDataAccess. The KioskStore it yields is the
 * type DataSourceFactory takes as its first dependency.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskRepositoryFactory implements Factory<KioskStore> {
    private final Provider<SqliteKioskRepository> databaseProvider;

    public KioskRepositoryFactory(Provider<SqliteKioskRepository> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public KioskStore get() {
        // Each call resolves the repository afresh from the provider, and nothing is memoised
        // here.
        return provideKioskRepository(this.databaseProvider.get());
    }

    public static KioskStore provideKioskRepository(Provider<SqliteKioskRepository> databaseProvider) {
        return provideKioskRepository(databaseProvider.get());
    }

    public static KioskRepositoryFactory create(Provider<SqliteKioskRepository> databaseProvider) {
        return new KioskRepositoryFactory(databaseProvider);
    }

    public static KioskStore provideKioskRepository(SqliteKioskRepository sqliteKioskRepository) {
        // A null from the module throws a NullPointerException.
        return Preconditions.checkNotNull(PurpleKioskModule.createKioskDataAccess(sqliteKioskRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
