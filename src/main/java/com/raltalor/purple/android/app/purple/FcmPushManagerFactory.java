package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.push.FcmPushManager;
import com.raltalor.purple.android.app.purple.push.FirebaseService;
import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FcmPushManagerFactory implements Factory<FcmPushManager> {
  private final Provider<FirebaseService> firebaseServiceProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<PushRegistrationAPI> registrationApiProvider;

  private final Provider<PersistentDataService> persistentDataServiceProvider;

  private final Provider<MetadataManager> metadataManagerProvider;

  public FcmPushManagerFactory(Provider<FirebaseService> firebaseServiceProvider, Provider<AppConfig> appConfigProvider, Provider<PushRegistrationAPI> registrationApiProvider, Provider<PersistentDataService> persistentDataServiceProvider, Provider<MetadataManager> metadataManagerProvider) {
    this.firebaseServiceProvider = firebaseServiceProvider;
    this.appConfigProvider = appConfigProvider;
    this.registrationApiProvider = registrationApiProvider;
    this.persistentDataServiceProvider = persistentDataServiceProvider;
    this.metadataManagerProvider = metadataManagerProvider;
  }

  @Override
  public FcmPushManager get() {
    return provideInstance(firebaseServiceProvider, appConfigProvider, registrationApiProvider, persistentDataServiceProvider, metadataManagerProvider);
  }

  public static FcmPushManager provideInstance(Provider<FirebaseService> firebaseServiceProvider, Provider<AppConfig> appConfigProvider, Provider<PushRegistrationAPI> registrationApiProvider, Provider<PersistentDataService> persistentDataServiceProvider, Provider<MetadataManager> metadataManagerProvider) {
    return proxyProvide(firebaseServiceProvider.get(), appConfigProvider.get(), registrationApiProvider.get(), persistentDataServiceProvider.get(), metadataManagerProvider.get());
  }

  public static FcmPushManagerFactory create(Provider<FirebaseService> firebaseServiceProvider, Provider<AppConfig> appConfigProvider, Provider<PushRegistrationAPI> registrationApiProvider, Provider<PersistentDataService> persistentDataServiceProvider, Provider<MetadataManager> metadataManagerProvider) {
    return new FcmPushManagerFactory(firebaseServiceProvider, appConfigProvider, registrationApiProvider, persistentDataServiceProvider, metadataManagerProvider);
  }

  public static FcmPushManager proxyProvide(FirebaseService firebaseService, AppConfig appConfig, PushRegistrationAPI registrationApi, PersistentDataService persistentDataService, MetadataManager metadataManager) {
    return Preconditions.checkNotNull(
        PurpleModule.provideFcmPushManager(firebaseService, appConfig, registrationApi, persistentDataService, metadataManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
