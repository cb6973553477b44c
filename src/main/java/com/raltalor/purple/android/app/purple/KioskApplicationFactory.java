package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.kiosk.KioskModuleProvider;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskApplicationFactory implements Factory<KioskApplication> {
  private final Provider<KioskModuleProvider> providerProvider;

  private final Provider<ContentManager> contentProvider;

  private final Provider<KioskEventBus> kioskProvider;

  private final Provider<PushManager> pushProvider;

  private final Provider<ActionUrlManager> urlProvider;

  private final Provider<AppComponent> appProvider;

  private final Provider<SettingsManager> optionsProvider;

  private final Provider<MenuManager> menuProvider;

  private final Provider<BookmarkManager> menuActionsProvider;

  private final Provider<FontManager> navigationProvider;

  private final Provider<AppContext> jobProvider;

  private final Provider<ActionUrlDelegate> downloadsProvider;

  private final Provider<MetadataManager> metadataProvider;

  private final Provider<AccountStore> resourcesProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  private final Provider<ConnectivityMonitor> connectivityProvider;

  private final Provider<AppConfig2> configProvider;

  private final Provider<AppLifecycleService> lifecycleProvider;

  public KioskApplicationFactory(Provider<KioskModuleProvider> providerProvider,
      Provider<ContentManager> contentProvider, Provider<KioskEventBus> kioskProvider,
      Provider<PushManager> pushProvider, Provider<ActionUrlManager> urlProvider,
      Provider<AppComponent> appProvider, Provider<SettingsManager> optionsProvider,
      Provider<MenuManager> menuProvider, Provider<BookmarkManager> menuActionsProvider,
      Provider<FontManager> navigationProvider, Provider<AppContext> jobProvider,
      Provider<ActionUrlDelegate> downloadsProvider, Provider<MetadataManager> metadataProvider,
      Provider<AccountStore> resourcesProvider, Provider<ErrorReporter> errorReporterProvider,
      Provider<ConnectivityMonitor> connectivityProvider, Provider<AppConfig2> configProvider,
      Provider<AppLifecycleService> lifecycleProvider) {
    this.providerProvider = providerProvider;
    this.contentProvider = contentProvider;
    this.kioskProvider = kioskProvider;
    this.pushProvider = pushProvider;
    this.urlProvider = urlProvider;
    this.appProvider = appProvider;
    this.optionsProvider = optionsProvider;
    this.menuProvider = menuProvider;
    this.menuActionsProvider = menuActionsProvider;
    this.navigationProvider = navigationProvider;
    this.jobProvider = jobProvider;
    this.downloadsProvider = downloadsProvider;
    this.metadataProvider = metadataProvider;
    this.resourcesProvider = resourcesProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.connectivityProvider = connectivityProvider;
    this.configProvider = configProvider;
    this.lifecycleProvider = lifecycleProvider;
  }

  @Override
  public KioskApplication get() {
    return provideInstance(providerProvider, contentProvider, kioskProvider, pushProvider, urlProvider,
        appProvider, optionsProvider, menuProvider, menuActionsProvider, navigationProvider, jobProvider,
        downloadsProvider, metadataProvider, resourcesProvider, errorReporterProvider, connectivityProvider,
        configProvider, lifecycleProvider);
  }

  public static KioskApplication provideInstance(Provider<KioskModuleProvider> providerProvider,
      Provider<ContentManager> contentProvider, Provider<KioskEventBus> kioskProvider,
      Provider<PushManager> pushProvider, Provider<ActionUrlManager> urlProvider,
      Provider<AppComponent> appProvider, Provider<SettingsManager> optionsProvider,
      Provider<MenuManager> menuProvider, Provider<BookmarkManager> menuActionsProvider,
      Provider<FontManager> navigationProvider, Provider<AppContext> jobProvider,
      Provider<ActionUrlDelegate> downloadsProvider, Provider<MetadataManager> metadataProvider,
      Provider<AccountStore> resourcesProvider, Provider<ErrorReporter> errorReporterProvider,
      Provider<ConnectivityMonitor> connectivityProvider, Provider<AppConfig2> configProvider,
      Provider<AppLifecycleService> lifecycleProvider) {
    return proxyProvide(providerProvider.get(), contentProvider, kioskProvider, pushProvider, urlProvider,
        appProvider, optionsProvider, menuProvider, menuActionsProvider, navigationProvider, jobProvider,
        downloadsProvider, metadataProvider, resourcesProvider, errorReporterProvider, connectivityProvider,
        configProvider, lifecycleProvider);
  }

  public static KioskApplicationFactory create(Provider<KioskModuleProvider> providerProvider,
      Provider<ContentManager> contentProvider, Provider<KioskEventBus> kioskProvider,
      Provider<PushManager> pushProvider, Provider<ActionUrlManager> urlProvider,
      Provider<AppComponent> appProvider, Provider<SettingsManager> optionsProvider,
      Provider<MenuManager> menuProvider, Provider<BookmarkManager> menuActionsProvider,
      Provider<FontManager> navigationProvider, Provider<AppContext> jobProvider,
      Provider<ActionUrlDelegate> downloadsProvider, Provider<MetadataManager> metadataProvider,
      Provider<AccountStore> resourcesProvider, Provider<ErrorReporter> errorReporterProvider,
      Provider<ConnectivityMonitor> connectivityProvider, Provider<AppConfig2> configProvider,
      Provider<AppLifecycleService> lifecycleProvider) {
    return new KioskApplicationFactory(providerProvider, contentProvider, kioskProvider, pushProvider,
        urlProvider, appProvider, optionsProvider, menuProvider, menuActionsProvider, navigationProvider,
        jobProvider, downloadsProvider, metadataProvider, resourcesProvider, errorReporterProvider,
        connectivityProvider, configProvider, lifecycleProvider);
  }

  // Nullable: an app without a kiosk module has no kiosk.
  public static KioskApplication proxyProvide(KioskModuleProvider provider,
      Provider<ContentManager> content, Provider<KioskEventBus> kiosk, Provider<PushManager> push,
      Provider<ActionUrlManager> url, Provider<AppComponent> app, Provider<SettingsManager> options,
      Provider<MenuManager> menu, Provider<BookmarkManager> menuActions, Provider<FontManager> navigation,
      Provider<AppContext> job, Provider<ActionUrlDelegate> downloads, Provider<MetadataManager> metadata,
      Provider<AccountStore> resources, Provider<ErrorReporter> errorReporter,
      Provider<ConnectivityMonitor> connectivity, Provider<AppConfig2> config,
      Provider<AppLifecycleService> lifecycle) {
    return PurpleModule.provideKioskApplication(provider, content, kiosk, push, url, app, options, menu,
        menuActions, navigation, job, downloads, metadata, resources, errorReporter, connectivity, config,
        lifecycle);
  }
}
