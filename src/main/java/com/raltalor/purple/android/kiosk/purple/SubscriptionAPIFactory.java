package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class SubscriptionAPIFactory implements Factory<SubscriptionAPI> {
  private final Provider<Retrofit> retrofitProvider;

  public SubscriptionAPIFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SubscriptionAPI get() {
    return provideInstance(retrofitProvider);
  }

  public static SubscriptionAPI provideInstance(Provider<Retrofit> retrofitProvider) {
    return provideSubscriptionAPI(retrofitProvider.get());
  }

  public static SubscriptionAPIFactory create(Provider<Retrofit> retrofitProvider) {
    return new SubscriptionAPIFactory(retrofitProvider);
  }

  public static SubscriptionAPI provideSubscriptionAPI(Retrofit retrofit) {
    return Preconditions.checkNotNull(PurpleKioskModule.createSubscriptionApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
