package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SecurePersistentDataServiceFactory implements Factory<SecurePersistentDataService> {
  private final Provider<Application> applicationProvider;

  private final Provider<PersistentDataService> persistentDataServiceProvider;

  public SecurePersistentDataServiceFactory(Provider<Application> applicationProvider, Provider<PersistentDataService> persistentDataServiceProvider) {
    this.applicationProvider = applicationProvider;
    this.persistentDataServiceProvider = persistentDataServiceProvider;
  }

  @Override
  public SecurePersistentDataService get() {
    return provideInstance(applicationProvider, persistentDataServiceProvider);
  }

  public static SecurePersistentDataService provideInstance(Provider<Application> applicationProvider, Provider<PersistentDataService> persistentDataServiceProvider) {
    return provideSecurePersistentDataService(applicationProvider.get(), persistentDataServiceProvider.get());
  }

  public static SecurePersistentDataServiceFactory create(Provider<Application> applicationProvider, Provider<PersistentDataService> persistentDataServiceProvider) {
    return new SecurePersistentDataServiceFactory(applicationProvider, persistentDataServiceProvider);
  }

  public static SecurePersistentDataService provideSecurePersistentDataService(Application application, PersistentDataService persistentDataService) {
    return Preconditions.checkNotNull(PurpleKioskModule.createApplicationPreferences(application, persistentDataService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
