/*
 * Supplies the AppStatusAPI client. Each get() asks the Retrofit provider for an instance, and
 * PurpleModule.provideAppStatusApi creates the interface from it, so the API uses that Retrofit's
 * base URL, HTTP client and Gson converter.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.status.AppStatusAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppStatusApiFactory implements Factory {
  private final Provider<Retrofit> retrofitProvider;

  public AppStatusApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AppStatusAPI get() {
    return provideAppStatusApi();
  }

  public static AppStatusApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AppStatusApiFactory(retrofitProvider);
  }

  public AppStatusAPI provideAppStatusApi() {
    return provideAppStatusApi(retrofitProvider);
  }

  public static AppStatusAPI provideAppStatusApi(
      Provider<Retrofit> retrofitProvider) {
    return provideAppStatusApi(retrofitProvider.get());
  }

  /**
   * The null check turns a null from the module into a NullPointerException with the message below
   * instead of passing null to consumers.
   */
  public static AppStatusAPI provideAppStatusApi(Retrofit retrofit) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppStatusApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
