/*
 * Dagger factory that builds a PurpleEntitlementManager from seven providers. get() and
 * createPresenter() resolve every provider and call the manager's constructor through the static
 * newPresenter, which can also be called directly. create() only wraps the providers in a new
 * factory. Every call builds a new manager, while whether its dependencies are shared depends on
 * the providers passed in.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;

import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class EntitlementPresenterFactory
  implements Factory
{
  private final Provider<MetadataManager> analytics;
  private final Provider<AccountStore> appPreferences;
  private final Provider<PersistentDataService> connectivityMonitor;
  private final Provider<EntitlementAPI> entitlementApi;
  private final Provider<KioskAppConfig> kioskHelper;
  private final Provider<KioskEventBus> issueManager;
  private final Provider<Retrofit> retrofit;
  
  @Override
  public Object get()
  {
    return createPresenter();
  }
  
  /**
   * The parameter order differs from the field declaration order; newPresenter and create take the
   * same order as this constructor, and that order matches the manager's constructor.
   */
  public EntitlementPresenterFactory(Provider<KioskAppConfig> kioskHelper, Provider<PersistentDataService> connectivityMonitor, Provider<Retrofit> retrofit, Provider<EntitlementAPI> entitlementApi, Provider<KioskEventBus> issueManager, Provider<AccountStore> appPreferences, Provider<MetadataManager> analytics)
  {
    this.kioskHelper = kioskHelper;
    this.connectivityMonitor = connectivityMonitor;
    this.retrofit = retrofit;
    this.entitlementApi = entitlementApi;
    this.issueManager = issueManager;
    this.appPreferences = appPreferences;
    this.analytics = analytics;
  }
  
  public PurpleEntitlementManager createPresenter()
  {
    return newPresenter(kioskHelper, connectivityMonitor, retrofit, entitlementApi, issueManager, appPreferences, analytics);
  }
  
  public static PurpleEntitlementManager newPresenter(Provider<KioskAppConfig> kioskHelper, Provider<PersistentDataService> connectivityMonitor, Provider<Retrofit> retrofit, Provider<EntitlementAPI> entitlementApi, Provider<KioskEventBus> issueManager, Provider<AccountStore> appPreferences, Provider<MetadataManager> analytics)
  {
    // Each provider's get() runs on every call, in argument order, and any exception it throws
    // passes straight out of this method.
    return new PurpleEntitlementManager(kioskHelper.get(), connectivityMonitor.get(), retrofit.get(), entitlementApi.get(), issueManager.get(), appPreferences.get(), analytics.get());
  }
  
  public static EntitlementPresenterFactory create(Provider<KioskAppConfig> kioskHelper, Provider<PersistentDataService> connectivityMonitor, Provider<Retrofit> retrofit, Provider<EntitlementAPI> entitlementApi, Provider<KioskEventBus> issueManager, Provider<AccountStore> appPreferences, Provider<MetadataManager> analytics)
  {
    return new EntitlementPresenterFactory(kioskHelper, connectivityMonitor, retrofit, entitlementApi, issueManager, appPreferences, analytics);
  }
}
