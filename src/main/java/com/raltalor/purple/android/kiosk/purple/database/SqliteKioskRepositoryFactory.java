package com.raltalor.purple.android.kiosk.purple.database;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SqliteKioskRepositoryFactory implements Factory<SqliteKioskRepository> {
  private final Provider<KioskDatabase> kioskDatabaseProvider;

  public SqliteKioskRepositoryFactory(Provider<KioskDatabase> kioskDatabaseProvider) {
    this.kioskDatabaseProvider = kioskDatabaseProvider;
  }

  @Override
  public SqliteKioskRepository get() {
    return provideInstance(kioskDatabaseProvider);
  }

  public static SqliteKioskRepository provideInstance(Provider<KioskDatabase> kioskDatabaseProvider) {
    return newSqliteKioskRepository(kioskDatabaseProvider.get());
  }

  public static SqliteKioskRepositoryFactory create(Provider<KioskDatabase> kioskDatabaseProvider) {
    return new SqliteKioskRepositoryFactory(kioskDatabaseProvider);
  }

  public static SqliteKioskRepository newSqliteKioskRepository(KioskDatabase kioskDatabase) {
    return new SqliteKioskRepository(kioskDatabase);
  }
}
