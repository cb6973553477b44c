package com.raltalor.purple.android.app.purple;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersistentDataServiceFactory implements Factory<PersistentDataService> {
  private final Provider<Resources> resourcesProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public PersistentDataServiceFactory(Provider<Resources> resourcesProvider, Provider<SharedPreferences> preferencesProvider) {
    this.resourcesProvider = resourcesProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PersistentDataService get() {
    return provideInstance(resourcesProvider, preferencesProvider);
  }

  public static PersistentDataService provideInstance(Provider<Resources> resourcesProvider, Provider<SharedPreferences> preferencesProvider) {
    return proxyProvide(resourcesProvider.get(), preferencesProvider.get());
  }

  public static PersistentDataServiceFactory create(Provider<Resources> resourcesProvider, Provider<SharedPreferences> preferencesProvider) {
    return new PersistentDataServiceFactory(resourcesProvider, preferencesProvider);
  }

  public static PersistentDataService proxyProvide(Resources resources, SharedPreferences preferences) {
    return Preconditions.checkNotNull(
        PurpleModule.providePersistentDataService(resources, preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
