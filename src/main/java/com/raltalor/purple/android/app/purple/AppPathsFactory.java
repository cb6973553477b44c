package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppPathsFactory implements Factory<SettingsManager> {
  private final Provider<PurpleSettingsManager> settingsManagerProvider;

  public AppPathsFactory(Provider<PurpleSettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public SettingsManager get() {
    return provideInstance(settingsManagerProvider);
  }

  public static SettingsManager provideInstance(Provider<PurpleSettingsManager> settingsManagerProvider) {
    return proxyProvide(settingsManagerProvider.get());
  }

  public static AppPathsFactory create(Provider<PurpleSettingsManager> settingsManagerProvider) {
    return new AppPathsFactory(settingsManagerProvider);
  }

  public static SettingsManager proxyProvide(PurpleSettingsManager settingsManager) {
    return Preconditions.checkNotNull(
        PurpleModule.provideSettingsManager(settingsManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
