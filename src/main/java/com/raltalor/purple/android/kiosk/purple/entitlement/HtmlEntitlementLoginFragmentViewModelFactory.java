package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class HtmlEntitlementLoginFragmentViewModelFactory implements Factory<HtmlEntitlementLoginFragmentViewModel> {
  private final Provider<KioskAppConfig> kioskConfigurationManagerProvider;

  private final Provider<FontManager> appResourcesManagerProvider;

  private final Provider<MetadataManager> metadataManagerProvider;

  private final Provider<? extends KioskManager> purpleKioskManagerProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  private final Provider<LoginMode> loginModeProvider;

  public HtmlEntitlementLoginFragmentViewModelFactory(Provider<KioskAppConfig> kioskConfigurationManagerProvider,
      Provider<FontManager> appResourcesManagerProvider, Provider<MetadataManager> metadataManagerProvider,
      Provider<? extends KioskManager> purpleKioskManagerProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<LoginMode> loginModeProvider) {
    this.kioskConfigurationManagerProvider = kioskConfigurationManagerProvider;
    this.appResourcesManagerProvider = appResourcesManagerProvider;
    this.metadataManagerProvider = metadataManagerProvider;
    this.purpleKioskManagerProvider = purpleKioskManagerProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
    this.loginModeProvider = loginModeProvider;
  }

  @Override
  public HtmlEntitlementLoginFragmentViewModel get() {
    return provideInstance(kioskConfigurationManagerProvider, appResourcesManagerProvider, metadataManagerProvider,
        purpleKioskManagerProvider, entitlementManagerProvider, loginModeProvider);
  }

  public static HtmlEntitlementLoginFragmentViewModel provideInstance(
      Provider<KioskAppConfig> kioskConfigurationManagerProvider, Provider<FontManager> appResourcesManagerProvider,
      Provider<MetadataManager> metadataManagerProvider, Provider<? extends KioskManager> purpleKioskManagerProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<LoginMode> loginModeProvider) {
    return new HtmlEntitlementLoginFragmentViewModel(kioskConfigurationManagerProvider.get(),
        appResourcesManagerProvider.get(), metadataManagerProvider.get(), purpleKioskManagerProvider.get(),
        entitlementManagerProvider.get(), loginModeProvider.get());
  }

  public static HtmlEntitlementLoginFragmentViewModelFactory create(
      Provider<KioskAppConfig> kioskConfigurationManagerProvider, Provider<FontManager> appResourcesManagerProvider,
      Provider<MetadataManager> metadataManagerProvider, Provider<? extends KioskManager> purpleKioskManagerProvider,
      Provider<EntitlementManager> entitlementManagerProvider, Provider<LoginMode> loginModeProvider) {
    return new HtmlEntitlementLoginFragmentViewModelFactory(kioskConfigurationManagerProvider,
        appResourcesManagerProvider, metadataManagerProvider, purpleKioskManagerProvider, entitlementManagerProvider,
        loginModeProvider);
  }
}
