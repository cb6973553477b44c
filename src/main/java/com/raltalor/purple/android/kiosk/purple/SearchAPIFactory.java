package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class SearchAPIFactory implements Factory<SearchAPI> {
  private final Provider<Retrofit> searchRetrofitProvider;

  public SearchAPIFactory(Provider<Retrofit> searchRetrofitProvider) {
    this.searchRetrofitProvider = searchRetrofitProvider;
  }

  @Override
  public SearchAPI get() {
    return provideInstance(searchRetrofitProvider);
  }

  public static SearchAPI provideInstance(Provider<Retrofit> searchRetrofitProvider) {
    return provideSearchAPI(searchRetrofitProvider.get());
  }

  public static SearchAPIFactory create(Provider<Retrofit> searchRetrofitProvider) {
    return new SearchAPIFactory(searchRetrofitProvider);
  }

  public static SearchAPI provideSearchAPI(Retrofit searchRetrofit) {
    return Preconditions.checkNotNull(PurpleKioskModule.createSearchApi(searchRetrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
