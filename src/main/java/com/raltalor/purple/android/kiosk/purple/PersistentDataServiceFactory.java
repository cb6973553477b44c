package com.raltalor.purple.android.kiosk.purple;

import android.content.SharedPreferences;
import android.content.res.Resources;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PersistentDataServiceFactory implements Factory<PersistentDataService> {
  private final Provider<Resources> resourcesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PersistentDataServiceFactory(Provider<Resources> resourcesProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    this.resourcesProvider = resourcesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PersistentDataService get() {
    return provideInstance(resourcesProvider, sharedPreferencesProvider);
  }

  public static PersistentDataService provideInstance(Provider<Resources> resourcesProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    return providePersistentDataService(resourcesProvider.get(), sharedPreferencesProvider.get());
  }

  public static PersistentDataServiceFactory create(Provider<Resources> resourcesProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PersistentDataServiceFactory(resourcesProvider, sharedPreferencesProvider);
  }

  public static PersistentDataService providePersistentDataService(Resources resources, SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNull(PurpleKioskModule.createPreferenceStore(resources, sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
