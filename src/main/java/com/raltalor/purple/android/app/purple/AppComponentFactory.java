package com.raltalor.purple.android.app.purple;

import android.content.SharedPreferences;

import com.raltalor.purple.android.app.AppComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponentFactory implements Factory<AppComponent> {
  private final Provider<SharedPreferences> preferencesProvider;

  public AppComponentFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AppComponent get() {
    return provideInstance(preferencesProvider);
  }

  public static AppComponent provideInstance(Provider<SharedPreferences> preferencesProvider) {
    return proxyProvide(preferencesProvider.get());
  }

  public static AppComponentFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new AppComponentFactory(preferencesProvider);
  }

  public static AppComponent proxyProvide(SharedPreferences preferences) {
    return Preconditions.checkNotNull(
        PurpleModule.provideBookmarkStore(preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
