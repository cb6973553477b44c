/*
 * Supplies a FontManager by taking a ResourceManager from its provider and passing it to
 * PurpleModule.provideAppStatusProvider, which returns that same object typed as FontManager. No
 * new instance is created here, so the object lives as long as the ResourceManager binding keeps
 * it.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppStatusFactory implements Factory {
  private final Provider<ResourceManager> statusProvider;

  public AppStatusFactory(Provider<ResourceManager> statusProvider) {
    this.statusProvider = statusProvider;
  }

  @Override
  public FontManager get() {
    return provideAppStatusProvider();
  }

  public static AppStatusFactory create(
      Provider<ResourceManager> statusProvider) {
    return new AppStatusFactory(statusProvider);
  }

  public FontManager provideAppStatusProvider() {
    return provideAppStatusProvider(statusProvider);
  }

  public static FontManager provideAppStatusProvider(
      Provider<ResourceManager> statusProvider) {
    return provideAppStatusProvider(statusProvider.get());
  }

  /**
   * Because the module returns its argument unchanged, a null ResourceManager is what makes this
   * check fail with NullPointerException.
   */
  public static FontManager provideAppStatusProvider(
      ResourceManager status) {
    return Preconditions.checkNotNull(
        PurpleModule.provideAppStatusProvider(status),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
