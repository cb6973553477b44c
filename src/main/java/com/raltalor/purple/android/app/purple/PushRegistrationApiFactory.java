package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PushRegistrationApiFactory implements Factory<PushRegistrationAPI> {
  private final Provider<Retrofit> retrofitProvider;

  public PushRegistrationApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PushRegistrationAPI get() {
    return provideInstance(retrofitProvider);
  }

  public static PushRegistrationAPI provideInstance(Provider<Retrofit> retrofitProvider) {
    return proxyProvide(retrofitProvider.get());
  }

  public static PushRegistrationApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new PushRegistrationApiFactory(retrofitProvider);
  }

  public static PushRegistrationAPI proxyProvide(Retrofit retrofit) {
    return Preconditions.checkNotNull(
        PurpleModule.providePushRegistrationApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
