/*
 * Holds one Provider for each of NewVersionDialogFragment's seven injected dependencies and offers
 * one static setter per field. Each setter writes the supplied value directly into the fragment's
 * package-private field. The setters take the value as a parameter rather than from the stored
 * providers, so each can be called alone and in any order. The class must share the fragment's
 * package for these field writes to compile.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;

import javax.inject.Provider;

public final class NewVersionDialogFragment_MembersInjector {
  private final Provider<IssueStorage> kioskProvider;

  private final Provider<StoreManager> kioskContextProvider;

  private final Provider<KioskFragmentFactory> issueStoreProvider;

  private final Provider<KioskManagerImpl> preferencesProvider;

  private final Provider<KioskApplication> navigatorProvider;

  private final Provider<ConnectivityMonitor> connectivityProvider;

  private final Provider<KioskAppConfig> issueFetcherProvider;

  public NewVersionDialogFragment_MembersInjector(
      Provider<IssueStorage> kioskProvider,
      Provider<StoreManager> kioskContextProvider,
      Provider<KioskFragmentFactory> issueStoreProvider,
      Provider<KioskManagerImpl> preferencesProvider,
      Provider<KioskApplication> navigatorProvider,
      Provider<ConnectivityMonitor> connectivityProvider,
      Provider<KioskAppConfig> issueFetcherProvider) {
    // The providers are only stored here; no value is requested from them at construction.
    this.kioskProvider = kioskProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.issueStoreProvider = issueStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.navigatorProvider = navigatorProvider;
    this.connectivityProvider = connectivityProvider;
    this.issueFetcherProvider = issueFetcherProvider;
  }

  /**
   * Null is accepted and overwrites any value already set; repeated calls simply replace the
   * field.
   */
  public static void injectKiosk(NewVersionDialogFragment instance, IssueStorage kiosk) {
    instance.kiosk = kiosk;
  }

  public static void injectKioskContext(NewVersionDialogFragment instance, StoreManager kioskContext) {
    instance.kioskContext = kioskContext;
  }

  public static void injectIssueStore(NewVersionDialogFragment instance, KioskFragmentFactory issueStore) {
    instance.issueStore = issueStore;
  }

  public static void injectPreferences(NewVersionDialogFragment instance, KioskManagerImpl preferences) {
    instance.preferences = preferences;
  }

  public static void injectNavigator(NewVersionDialogFragment instance, KioskApplication navigator) {
    instance.navigator = navigator;
  }

  public static void injectConnectivity(NewVersionDialogFragment instance, ConnectivityMonitor connectivity) {
    instance.connectivity = connectivity;
  }

  public static void injectIssueFetcher(NewVersionDialogFragment instance, KioskAppConfig issueFetcher) {
    instance.issueFetcher = issueFetcher;
  }
}
