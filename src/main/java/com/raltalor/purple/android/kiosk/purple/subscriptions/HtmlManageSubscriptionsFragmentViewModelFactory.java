/*
 * Builds HtmlManageSubscriptionsFragmentViewModel from a kiosk app config provider and a font
 * manager provider. get passes both providers to newInstance, which resolves each one and calls
 * the view model constructor, so every call of get returns a new view model. create only wraps the
 * providers so the view model can be built later.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HtmlManageSubscriptionsFragmentViewModelFactory implements Factory<HtmlManageSubscriptionsFragmentViewModel> {
  private final Provider<KioskAppConfig> kioskAppConfigProvider;

  private final Provider<FontManager> fontManagerProvider;

  public HtmlManageSubscriptionsFragmentViewModelFactory(Provider<KioskAppConfig> kioskAppConfigProvider,
      Provider<FontManager> fontManagerProvider) {
    this.kioskAppConfigProvider = kioskAppConfigProvider;
    this.fontManagerProvider = fontManagerProvider;
  }

  @Override
  public HtmlManageSubscriptionsFragmentViewModel get() {
    // Resolving happens here, not in the constructor, so each get reads the providers' current
    // values.
    return newInstance(kioskAppConfigProvider, fontManagerProvider);
  }

  public static HtmlManageSubscriptionsFragmentViewModelFactory create(
      Provider<KioskAppConfig> kioskAppConfigProvider, Provider<FontManager> fontManagerProvider) {
    return new HtmlManageSubscriptionsFragmentViewModelFactory(kioskAppConfigProvider, fontManagerProvider);
  }

  public static HtmlManageSubscriptionsFragmentViewModel newInstance(Provider<KioskAppConfig> kioskAppConfigProvider,
      Provider<FontManager> fontManagerProvider) {
    // Both providers are resolved in argument order, the config first and then the font manager.
    return new HtmlManageSubscriptionsFragmentViewModel(kioskAppConfigProvider.get(), fontManagerProvider.get());
  }
}
