/*
 * Sets KioskPromoFragment's dependency fields from outside the class. Each static inject method
 * writes one field directly, which compiles because both classes share a package and those fields
 * are package-private. An instance holds one javax.inject Provider per dependency, all passed in
 * through the constructor.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import javax.inject.Provider;

public final class KioskPromoFragmentMembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<KioskManagerImpl> promoLoaderProvider;

  private final Provider<KioskAppConfig> contentCacheProvider;

  private final Provider<IssueStorage> issueContentManagerProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private final Provider<KioskApplication> kioskHostProvider;

  private final Provider<StorytellingFragmentFactory> storytellingFragmentFactoryProvider;

  private final Provider<ContentManager> contentPackageManagerProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<FileStore> contentProviderProvider;

  /**
   * Only stores the providers; no value is fetched at construction.
   */
  public KioskPromoFragmentMembersInjector(
      Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<KioskManagerImpl> promoLoaderProvider,
      Provider<KioskAppConfig> contentCacheProvider,
      Provider<IssueStorage> issueContentManagerProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<KioskApplication> kioskHostProvider,
      Provider<StorytellingFragmentFactory> storytellingFragmentFactoryProvider,
      Provider<ContentManager> contentPackageManagerProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<FileStore> contentProviderProvider) {
    this.eventBusProvider = eventBusProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.promoLoaderProvider = promoLoaderProvider;
    this.contentCacheProvider = contentCacheProvider;
    this.issueContentManagerProvider = issueContentManagerProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
    this.kioskHostProvider = kioskHostProvider;
    this.storytellingFragmentFactoryProvider = storytellingFragmentFactoryProvider;
    this.contentPackageManagerProvider = contentPackageManagerProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.contentProviderProvider = contentProviderProvider;
  }

  /**
   * Each inject method overwrites its field with no null check, so a null argument leaves the
   * fragment with a null dependency; for example, a null issueContentManager makes onDestroy skip
   * its download and listener cleanup.
   */
  public static void injectActionUrlManager(
      KioskPromoFragment instance, ActionUrlManager actionUrlManager) {
    instance.actionUrlManager = actionUrlManager;
  }

  public static void injectContentPackageManager(
      KioskPromoFragment instance, ContentManager contentPackageManager) {
    instance.contentPackageManager = contentPackageManager;
  }

  public static void injectContentCache(KioskPromoFragment instance, KioskAppConfig contentCache) {
    instance.contentCache = contentCache;
  }

  public static void injectIssueContentManager(
      KioskPromoFragment instance, IssueStorage issueContentManager) {
    instance.issueContentManager = issueContentManager;
  }

  /**
   * The monitor decides between downloading at once and waiting for the network in
   * handleIssueState.
   */
  public static void injectConnectivityMonitor(
      KioskPromoFragment instance, ConnectivityMonitor connectivityMonitor) {
    instance.connectivityMonitor = connectivityMonitor;
  }

  /**
   * The host supplies the ActionUrlManager for FlagActions, the event bus and the opening of
   * browser fragments.
   */
  public static void injectKioskHost(KioskPromoFragment instance, KioskApplication kioskHost) {
    instance.kioskHost = kioskHost;
  }

  public static void injectStorytellingFragmentFactory(
      KioskPromoFragment instance, StorytellingFragmentFactory storytellingFragmentFactory) {
    instance.storytellingFragmentFactory = storytellingFragmentFactory;
  }

  /**
   * The FileStore set here is the one resolveUrl uses for paths without a scheme.
   */
  public static void injectContentProvider(
      KioskPromoFragment instance, FileStore contentProvider) {
    instance.contentProvider = contentProvider;
  }

  /**
   * The loader's loadKiosk is read in onViewCreated on both the first-load and the restore path.
   */
  public static void injectPromoLoader(KioskPromoFragment instance, KioskManagerImpl promoLoader) {
    instance.promoLoader = promoLoader;
  }
}
