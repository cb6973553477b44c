/*
 * Builds the kiosk's object graph in three layers. The outer component creates the
 * application-wide providers once, in initialize. An inner activity component reads those
 * providers and adds its own helper and view-model providers. Five fragment-level components
 * nested inside it each add one per-screen input, such as a search phrase, a login mode or a
 * module. Callers go through builder(), supply an Application and a PurpleKioskContext, and call
 * build; only after that do inject, activityComponentBuilder and the nested builders hand out
 * objects. Providers wrapped in DoubleCheck create one instance lazily per component, while the
 * private provideX helpers run a static factory method on every call.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.ApplicationContextFactory;
import com.raltalor.purple.android.commons.ConnectivityManagerFactory;
import com.raltalor.purple.android.commons.ResourcesFactory;
import com.raltalor.purple.android.commons.SharedPreferencesFactory;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManagerFactory;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelArticleAdapter;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelArticlesAdapterFactory;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFeedFragment;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFeedFragmentInjector;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFragment;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFragmentModule;
import com.raltalor.purple.android.kiosk.purple.channel.PlaceholderDrawableProvider;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepositoryFactory;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment_MembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementModule;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementProviderFactory;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenter_Factory;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragmentViewModelFactory;
import com.raltalor.purple.android.kiosk.purple.entitlement.PurpleEntitlementManager;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewActivity;
import com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewFragment;
import com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoFragment;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModule;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModuleProvideContentProviderFactory;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModuleProvideEngineOptionsFactory;
import com.raltalor.purple.android.kiosk.purple.promo.KioskPromoModuleProvideStorytellingConfigFactory;
import com.raltalor.purple.android.kiosk.purple.promo.ServiceFactory;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseIssueFragment;
import com.raltalor.purple.android.kiosk.purple.purchase.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.purchase.StoreManagerFactory;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidator;
import com.raltalor.purple.android.kiosk.purple.purchase.SubscriptionValidatorFactory;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment;
import com.raltalor.purple.android.kiosk.purple.search.SearchFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragmentViewModel_Factory;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManagerFactory;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragmentViewModelFactory;
import com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragmentInjector;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;

import retrofit2.Retrofit;

public final class KioskComponentImpl implements KioskComponent {
  /**
   * Wraps the Application taken from the builder. Many factories below receive this provider
   * rather than the Application itself.
   */
  private Provider<Application> applicationProvider;

  /**
   * Wraps the PurpleKioskContext passed to the builder. Its only direct consumers are
   * provideKioskContextProvider and the URL builder factory.
   */
  private Provider<PurpleKioskContext> kioskContextProvider;

  /**
   * Not wrapped in DoubleCheck. Most of the context-derived factory fields below, such as menu,
   * settings, metadata and action URL factories, are created from this one.
   */
  private KioskContextFactory provideKioskContextProvider;

  private AppConfigFactory provideKioskConfigurationProvider;

  /**
   * The app configuration, cached once per component. It is the most widely passed input in the
   * graph: HTTP setup, storage, the store manager, KioskManagerImpl and most fragment injectors
   * reach it.
   */
  private Provider<KioskAppConfig> kioskAppConfigProvider;

  private ResourcesFactory provideResourcesProvider;

  private ApplicationContextFactory provideApplicationContextProvider;

  private SharedPreferencesFactory provideSharedPreferencesProvider;

  private Provider<PersistentDataService> persistentDataServiceProvider;

  private AppFactory provideAppInfoProvider;

  private Provider<ApiUrlBuilder> apiUrlBuilderProvider;

  private Provider<Interceptor> apiUrlInterceptorProvider;

  /**
   * Holds a DelegateFactory placeholder during the first half of initialize and is then replaced
   * by the cached provider. Anything that captured the placeholder still reaches the real manager,
   * through the delegate.
   */
  private Provider<EntitlementManager> entitlementManagerProvider;

  private Provider<Interceptor> entitlementInterceptorProvider;

  private Provider<Interceptor> defaultInterceptorProvider;

  /**
   * The interceptor set that both OkHttp clients are built from, so main and search traffic pass
   * through the same three interceptors.
   */
  private Provider<Set<Interceptor>> setOfInterceptorProvider;

  private Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  /**
   * The main HTTP client. retrofitProvider and kioskRetrofitProvider are both built over it, while
   * search uses its own client.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<HttpUrl> baseUrlProvider;

  /**
   * The Retrofit instance used by the entitlement and subscription APIs and by the entitlement
   * presenter factory.
   */
  private Provider<Retrofit> retrofitProvider;

  private Provider<EntitlementAPI> entitlementAPIProvider;

  private KioskSettingsFactory provideKioskNavigatorProvider;

  private AppStorageFactory provideKioskFeaturesProvider;

  private AppSettingsFactory provideMetadataManagerProvider;

  private Provider<PurpleEntitlementManager> purpleEntitlementManagerProvider;

  private ContentStoreFactory provideContentManagerProvider;

  private Provider<BillingServiceStrategy> billingServiceStrategyProvider;

  private Provider<SecurePersistentDataService> securePersistentDataServiceProvider;

  private ConnectivityManagerFactory provideConnectivityManagerProvider;

  private Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private Provider<SubscriptionAPI> subscriptionAPIProvider;

  private Provider<SubscriptionValidator> subscriptionValidatorProvider;

  private Provider<StoreManager> storeManagerProvider;

  /**
   * A cached UriResolver built from the store manager, URL builder, billing strategy and
   * entitlement manager. issueContentManagerProvider is its only consumer here.
   */
  private Provider<UriResolver> kioskEventBusProvider;

  private AppOptionsFactory provideAppSettingsProvider;

  private Provider<IssueContentManager> issueContentManagerProvider;

  private MenuControllerFactory provideMenuManagerProvider;

  private KioskServiceFactory provideKioskSettingsProvider;

  private AppStateFactory provideAppStateProvider;

  /**
   * A second Retrofit over the same client and base URL. It backs only the kiosk API.
   */
  private Provider<Retrofit> kioskRetrofitProvider;

  private Provider<KioskAPI> kioskAPIProvider;

  private Provider<KioskDatabase> kioskDatabaseProvider;

  private Provider<SqliteKioskRepository> sqliteKioskRepositoryProvider;

  private KioskRepositoryFactory provideKioskRepositoryProvider;

  private AppEventHandlerFactory provideIssueFilterProvider;

  private Provider<KioskSynchronizer> kioskSynchronizerProvider;

  private ActionUrlManagerFactory provideActionUrlManagerProvider;

  private Provider<KioskFragmentFactory> kioskFragmentFactoryProvider;

  private AppLifecycleFactory provideAppErrorHandlerProvider;

  private Provider<Serializer> serializerProvider;

  private AppComponentFactory provideErrorReporterProvider;

  /**
   * A plain reference to the builder's context, read by provideKioskContext. It is assigned near
   * the end of initialize, and no helper that reads it runs before construction finishes.
   */
  private PurpleKioskContext kioskContext;

  private Provider<CategoriesManager> categoriesManagerProvider;

  private AppDataStoreFactory provideAppDataStoreProvider;

  /**
   * The cached KioskManagerImpl, built from eighteen inputs. The kiosk context, the KioskManager
   * adapter, many fragments and every fragment-level component share this one object.
   */
  private Provider<KioskManagerImpl> kioskManagerImplProvider;

  private Provider<AppTracker> appTrackerProvider;

  private KioskManagerFactory provideKioskManagerProvider;

  private Provider<PurpleIssueCleanupManager> issueStorageManagerProvider;

  /**
   * A cached event bus of type de.psdev.asyncotto.EventBus. The base-fragment injector hands this
   * same object to each fragment it fills.
   */
  private Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  /**
   * A separate OkHttp client for search. It is built from the shared interceptor set and logging
   * interceptor, plus the app config.
   */
  private Provider<OkHttpClient> searchOkHttpClientProvider;

  private Provider<Retrofit> searchRetrofitProvider;

  private Provider<SearchAPI> searchAPIProvider;

  /**
   * Private, so instances come only from KioskComponentBuilderImpl.build. That method has already
   * checked the required inputs before initialize reads them.
   */
  private KioskComponentImpl(KioskComponentBuilderImpl builder) {
    this.initialize(builder);
  }

  /**
   * Returns a new builder on each call. Builders share no state, so two builds yield two
   * independent graphs, each with its own cached singletons.
   */
  public static KioskComponent.Builder builder() {
    return new KioskComponentBuilderImpl();
  }

  /**
   * Each call runs KioskServiceFactory again on the cached issue content manager. Any sharing
   * comes from that provider, not from this helper. Many injectors receive the resulting
   * IssueStorage as their kiosk settings or kiosk config member.
   */
  private IssueStorage provideKioskSettings() {
    return KioskServiceFactory.provideKioskService(issueContentManagerProvider.get());
  }

  /**
   * Adapts the cached SQLite repository to KioskStore on every call. The adapter adds no cache, so
   * repeated calls still sit on one repository object.
   */
  private KioskStore provideKioskRepository() {
    return KioskRepositoryFactory.provideKioskRepository(sqliteKioskRepositoryProvider.get());
  }

  /**
   * Derives the DownloadState from the cached issue storage manager. That manager is built from
   * the KioskManager adapter over KioskManagerImpl, so this helper is at the end of the longest
   * chain in the graph.
   */
  private DownloadState provideStorageHelper() {
    return KioskStoreFactory.provideKioskStore(issueStorageManagerProvider.get());
  }

  /**
   * Reads the kioskContext field rather than a provider. The helpers after it all call this one,
   * and each call runs KioskContextFactory again.
   */
  private KioskApplication provideKioskContext() {
    return KioskContextFactory.provideKioskContext(kioskContext);
  }

  /**
   * Like the other context helpers, this has no cache of its own. Each injector that calls it gets
   * whatever AppOptionsFactory returns for the same context.
   */
  private SettingsManager provideAppSettings() {
    return AppOptionsFactory.provideAppOptions(provideKioskContext());
  }

  private AppComponent provideAppState() {
    return AppStateFactory.provideAppState(provideKioskContext());
  }

  /**
   * Called from several fragment injectors, each time through MenuControllerFactory. The search
   * fragment later casts the result to AppMenuManager.
   */
  private MenuManager provideMenuManager() {
    return MenuControllerFactory.provideMenuController(provideKioskContext());
  }

  private ActionUrlManager provideActionUrlManager() {
    return ActionUrlManagerFactory.provideActionUrlManager(provideKioskContext());
  }

  /**
   * Used by the HTML subscriptions fragment, the base kiosk fragment members and the promo
   * component's getMetadataManager, each time derived afresh from the context.
   */
  private MetadataManager provideMetadataManager() {
    return AppSettingsFactory.provideAppSettings(provideKioskContext());
  }

  private ErrorReporter provideErrorReporter() {
    return AppComponentFactory.provideAppComponent(provideKioskContext());
  }

  /**
   * The FontManager result from AppLifecycleFactory feeds the channel article adapter and two
   * fragment members.
   */
  private FontManager provideErrorHandler() {
    return AppLifecycleFactory.provideAppLifecycle(provideKioskContext());
  }

  /**
   * Backs getKioskEventBus and the kiosk navigator member. Each call runs KioskSettingsFactory on
   * the context again.
   */
  private KioskEventBus provideNavigator() {
    return KioskSettingsFactory.provideKioskSettings(provideKioskContext());
  }

  private ContentManager provideContentManager() {
    return ContentStoreFactory.provideContentStore(provideKioskContext());
  }

  /**
   * Adapts the cached KioskManagerImpl to the KioskManager type, which only the payment options
   * fragment receives.
   */
  private KioskManager provideKioskManager() {
    return KioskManagerFactory.provideKioskManager(kioskManagerImplProvider.get());
  }

  /**
   * Creates every provider in dependency order. Each factory is handed provider fields as
   * references, so a field must be assigned before any later line passes it, or that factory would
   * hold null. Nothing is instantiated here apart from the wrappers; DoubleCheck providers build
   * their value on first get.
   */
  private void initialize(final KioskComponentBuilderImpl builder) {
    // InstanceFactory.create rejects null, although build has already made sure both values are
    // present.
    this.applicationProvider = InstanceFactory.create(builder.application);
    this.kioskContextProvider = InstanceFactory.create(builder.kioskContext);
    this.provideKioskContextProvider = KioskContextFactory.create(kioskContextProvider);
    this.provideKioskConfigurationProvider = AppConfigFactory.create(provideKioskContextProvider);
    // DoubleCheck makes the config lazy and single. For example, calling get three times runs the
    // underlying factory once and returns the same object all three times.
    this.kioskAppConfigProvider = DoubleCheck.provider(
        KioskAppConfigFactory.create(applicationProvider, provideKioskConfigurationProvider));
    this.provideResourcesProvider = ResourcesFactory.create(applicationProvider);
    this.provideApplicationContextProvider = ApplicationContextFactory.create(applicationProvider);
    this.provideSharedPreferencesProvider = SharedPreferencesFactory.create(provideApplicationContextProvider);
    this.persistentDataServiceProvider = DoubleCheck.provider(
        PersistentDataServiceFactory.create(provideResourcesProvider, provideSharedPreferencesProvider));
    this.provideAppInfoProvider = AppFactory.create(provideKioskContextProvider);
    // The URL builder is shared by the API interceptor, the UriResolver, the kiosk context, the
    // subscriptions fragment, the issue info view and the channel adapter. Caching keeps all of
    // them on one instance.
    this.apiUrlBuilderProvider = DoubleCheck.provider(ApiUrlBuilderFactory.create(applicationProvider,
        kioskContextProvider, provideAppInfoProvider, kioskAppConfigProvider));
    this.apiUrlInterceptorProvider = DoubleCheck.provider(HttpInterceptorFactory.create(apiUrlBuilderProvider));
    // EntitlementManager is bound through a delegate because its own graph needs the entitlement interceptor.
    this.entitlementManagerProvider = new DelegateFactory<>();
    // Captures the placeholder, not the final provider. The interceptor can reach the manager only
    // after the delegate is set further down.
    this.entitlementInterceptorProvider = DoubleCheck.provider(
        EntitlementInterceptorFactory.create(entitlementManagerProvider));
    this.defaultInterceptorProvider = DoubleCheck.provider(DefaultInterceptorFactory.create());
    // Three single providers and no collection providers. Each get of the set calls all three, and
    // because each is DoubleCheck-wrapped the elements are the same interceptor objects every
    // time.
    this.setOfInterceptorProvider = SetFactory.<Interceptor>builder(3, 0)
        .addProvider(apiUrlInterceptorProvider)
        .addProvider(entitlementInterceptorProvider)
        .addProvider(defaultInterceptorProvider)
        .build();
    this.httpLoggingInterceptorProvider = DoubleCheck.provider(
        HttpLoggingInterceptorFactory.create(kioskAppConfigProvider));
    // The client is made from the interceptor set. That set holds the entitlement interceptor,
    // which is wired to the placeholder rather than to a finished manager.
    this.okHttpClientProvider = DoubleCheck.provider(
        OkHttpClientFactory.create(setOfInterceptorProvider, httpLoggingInterceptorProvider));
    // The base URL comes from the app config alone. Both Retrofit instances over the main client
    // and the search Retrofit use this same cached value.
    this.baseUrlProvider = DoubleCheck.provider(HttpClientFactory.create(kioskAppConfigProvider));
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(okHttpClientProvider, baseUrlProvider));
    this.entitlementAPIProvider = DoubleCheck.provider(EntitlementApiFactory.create(retrofitProvider));
    this.provideKioskNavigatorProvider = KioskSettingsFactory.create(provideKioskContextProvider);
    this.provideKioskFeaturesProvider = AppStorageFactory.create(provideKioskContextProvider);
    this.provideMetadataManagerProvider = AppSettingsFactory.create(provideKioskContextProvider);
    // This presenter needs retrofitProvider and entitlementAPIProvider, which sit downstream of
    // the client and its entitlement interceptor. That closes the loop the delegate exists to
    // break: manager, presenter, Retrofit, client, interceptor set, interceptor, manager.
    this.purpleEntitlementManagerProvider = DoubleCheck.provider(EntitlementPresenterFactory.create(
        kioskAppConfigProvider, persistentDataServiceProvider, retrofitProvider, entitlementAPIProvider,
        provideKioskNavigatorProvider, provideKioskFeaturesProvider, provideMetadataManagerProvider));
    // Keeps a typed handle on the placeholder, because the next statement overwrites the field
    // that currently holds it.
    DelegateFactory<EntitlementManager> entitlementManagerDelegate =
        (DelegateFactory<EntitlementManager>) this.entitlementManagerProvider;
    // From here on the field holds the cached manager built from purpleEntitlementManagerProvider.
    // Every later factory, and every injector, receives this provider directly.
    this.entitlementManagerProvider = DoubleCheck.provider(
        EntitlementManagerFactory.create(purpleEntitlementManagerProvider));
    // Points the placeholder at the cached provider. Without this step, a get made through the
    // entitlement interceptor would throw IllegalStateException, because a DelegateFactory with no
    // delegate cannot produce a value. A second call would also throw, so the delegate is set
    // exactly once.
    entitlementManagerDelegate.setDelegatedProvider(this.entitlementManagerProvider);
    this.provideContentManagerProvider = ContentStoreFactory.create(provideKioskContextProvider);
    this.billingServiceStrategyProvider = DoubleCheck.provider(
        BillingServiceStrategyFactory.create(applicationProvider));
    this.securePersistentDataServiceProvider = DoubleCheck.provider(
        SecurePersistentDataServiceFactory.create(applicationProvider, persistentDataServiceProvider));
    this.provideConnectivityManagerProvider = ConnectivityManagerFactory.create(provideApplicationContextProvider);
    // The connectivity monitor combines the system connectivity manager with the application
    // context. It is one of the most widely injected services below.
    this.connectivityMonitorProvider = DoubleCheck.provider(
        ConnectivityCheckerFactory.create(provideConnectivityManagerProvider, provideApplicationContextProvider));
    this.subscriptionAPIProvider = DoubleCheck.provider(SubscriptionAPIFactory.create(retrofitProvider));
    // The validator draws on billing, secure storage, connectivity and the subscription API. It is
    // then itself an input to the store manager, so it must be assigned first.
    this.subscriptionValidatorProvider = DoubleCheck.provider(SubscriptionValidatorFactory.create(
        billingServiceStrategyProvider, securePersistentDataServiceProvider, connectivityMonitorProvider,
        subscriptionAPIProvider));
    // The purchase module comes from the builder, whose build always fills it with a default
    // instance. This factory also takes the final entitlement manager provider rather than the
    // placeholder.
    this.storeManagerProvider = DoubleCheck.provider(StoreManagerFactory.create(builder.purplePurchaseModule,
        applicationProvider, kioskAppConfigProvider, billingServiceStrategyProvider, subscriptionValidatorProvider,
        persistentDataServiceProvider, entitlementManagerProvider, provideKioskNavigatorProvider));
    this.kioskEventBusProvider = DoubleCheck.provider(IssueContentUrlBuilderModuleFactory.create(builder.kioskEventBusModule,
        storeManagerProvider, apiUrlBuilderProvider, billingServiceStrategyProvider, entitlementManagerProvider));
    this.provideAppSettingsProvider = AppOptionsFactory.create(provideKioskContextProvider);
    // Combines the content manager, config, the UriResolver above and app options. Both
    // provideKioskSettingsProvider and the provideKioskSettings helper derive their IssueStorage
    // from this cached manager.
    this.issueContentManagerProvider = DoubleCheck.provider(IssueContentManagerFactory.create(
        provideContentManagerProvider, kioskAppConfigProvider, kioskEventBusProvider, provideAppSettingsProvider));
    this.provideMenuManagerProvider = MenuControllerFactory.create(provideKioskContextProvider);
    this.provideKioskSettingsProvider = KioskServiceFactory.create(issueContentManagerProvider);
    this.provideAppStateProvider = AppStateFactory.create(provideKioskContextProvider);
    // Uses the same client and base URL as retrofitProvider, so kiosk API calls pass through the
    // identical interceptors while staying in their own Retrofit instance.
    this.kioskRetrofitProvider = DoubleCheck.provider(
        KioskRetrofitFactory.create(okHttpClientProvider, baseUrlProvider));
    this.kioskAPIProvider = DoubleCheck.provider(KioskApiFactory.create(kioskRetrofitProvider));
    this.kioskDatabaseProvider = DoubleCheck.provider(KioskDatabaseFactory.create(applicationProvider));
    // The SQLite repository sits on the cached database. provideKioskRepositoryProvider on the
    // next statement adapts it to KioskStore without adding a cache.
    this.sqliteKioskRepositoryProvider = DoubleCheck.provider(
        SqliteKioskRepositoryFactory.create(kioskDatabaseProvider));
    this.provideKioskRepositoryProvider = KioskRepositoryFactory.create(sqliteKioskRepositoryProvider);
    this.provideIssueFilterProvider = AppEventHandlerFactory.create(provideKioskContextProvider);
    // The synchronizer is built from the repository adapter and the issue filter derived from the
    // context. It then becomes one of KioskManagerImpl's inputs.
    this.kioskSynchronizerProvider = DoubleCheck.provider(
        DataSourceFactory.create(provideKioskRepositoryProvider, provideIssueFilterProvider));
    this.provideActionUrlManagerProvider = ActionUrlManagerFactory.create(provideKioskContextProvider);
    // Uses the fragment factory module that build always supplies, plus the app config.
    this.kioskFragmentFactoryProvider = DoubleCheck.provider(
        KioskFragmentFactoryFactory.create(builder.kioskFragmentFactoryModule, kioskAppConfigProvider));
    this.provideAppErrorHandlerProvider = AppLifecycleFactory.create(provideKioskContextProvider);
    this.serializerProvider = DoubleCheck.provider(SerializerFactory.create());
    this.provideErrorReporterProvider = AppComponentFactory.create(provideKioskContextProvider);
    // Combines the lifecycle factory, the cached XML Serializer and the error reporter factory.
    // The category chooser dialog and KioskManagerImpl both receive this cached result.
    this.categoriesManagerProvider = DoubleCheck.provider(CategoriesManagerFactory.create(
        provideAppErrorHandlerProvider, serializerProvider, provideErrorReporterProvider));
    this.provideAppDataStoreProvider = AppDataStoreFactory.create(provideKioskContextProvider);
    // Assigned only after all eighteen of its inputs exist. Those inputs span menu, storage,
    // network, store, entitlement, repository, categories and app data store, so moving this line
    // earlier would hand the factory unassigned fields.
    this.kioskManagerImplProvider = DoubleCheck.provider(PurpleKioskPresenterFactory.create(applicationProvider,
        provideKioskContextProvider, provideMenuManagerProvider, provideKioskSettingsProvider,
        connectivityMonitorProvider, provideAppStateProvider, kioskAPIProvider, kioskSynchronizerProvider,
        storeManagerProvider, persistentDataServiceProvider, kioskAppConfigProvider, entitlementManagerProvider,
        provideActionUrlManagerProvider, provideIssueFilterProvider, kioskFragmentFactoryProvider,
        provideKioskRepositoryProvider, categoriesManagerProvider, provideAppDataStoreProvider));
    this.appTrackerProvider = DoubleCheck.provider(AppTrackerFactory.create());
    this.provideKioskManagerProvider = KioskManagerFactory.create(kioskManagerImplProvider);
    // Depends on the KioskManager adapter, which wraps the cached KioskManagerImpl, so the storage
    // manager and the kiosk manager refer to the same implementation object.
    this.issueStorageManagerProvider = DoubleCheck.provider(IssueStorageManagerFactory.create(applicationProvider,
        provideKioskSettingsProvider, kioskAppConfigProvider, provideAppSettingsProvider,
        provideIssueFilterProvider, provideKioskManagerProvider));
    // The same object that kioskContextProvider wraps, kept as a plain field so
    // provideKioskContext can read it without a provider lookup.
    this.kioskContext = builder.kioskContext;
    this.eventBusProvider = DoubleCheck.provider(ConverterFactory.create());
    // Differs from the main client only by also taking the app config. It shares the interceptor
    // set, so search requests pass through the same URL, entitlement and default interceptors.
    this.searchOkHttpClientProvider = DoubleCheck.provider(SearchOkHttpClientFactory.create(
        setOfInterceptorProvider, httpLoggingInterceptorProvider, kioskAppConfigProvider));
    this.searchRetrofitProvider = DoubleCheck.provider(
        SearchRetrofitFactory.create(searchOkHttpClientProvider, baseUrlProvider));
    // The search API is the only consumer of the search Retrofit. The search view model in the
    // nested search component reads it.
    this.searchAPIProvider = DoubleCheck.provider(SearchAPIFactory.create(searchRetrofitProvider));
  }

  /**
   * Fills the context that was also handed to the builder, giving it twelve shared services from
   * this graph.
   */
  @Override
  public void inject(PurpleKioskContext context) {
    this.injectPurpleKioskContext(context);
  }

  /**
   * Each call returns a new builder and, after build, a new activity component. That component has
   * its own cached helper and placeholder providers, while still sharing the outer singletons.
   */
  @Override
  public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
    return new ActivityComponentBuilderImpl();
  }

  /**
   * Members are set in this order. Each get on a DoubleCheck provider builds that service on first
   * use, so this injection may be what first instantiates the entitlement manager, store manager
   * and KioskManagerImpl, unless something fetched them earlier.
   */
  private PurpleKioskContext injectPurpleKioskContext(PurpleKioskContext instance) {
    PurpleKioskContextInjector.injectKioskAppConfig(instance, kioskAppConfigProvider.get());
    PurpleKioskContextInjector.injectEntitlementManager(instance, entitlementManagerProvider.get());
    PurpleKioskContextInjector.injectKioskSettings(instance, provideKioskSettings());
    PurpleKioskContextInjector.injectStoreManager(instance, storeManagerProvider.get());
    PurpleKioskContextInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
    // Passes the provider itself rather than an instance, so the context can fetch the persistent
    // data service later. Because the provider is cached, each fetch yields the same object.
    PurpleKioskContextInjector.injectPersistentDataServiceProvider(instance, persistentDataServiceProvider);
    PurpleKioskContextInjector.injectKioskFragmentFactory(instance, kioskFragmentFactoryProvider.get());
    PurpleKioskContextInjector.injectSecurePersistentDataService(instance,
        securePersistentDataServiceProvider.get());
    PurpleKioskContextInjector.injectKioskRepository(instance, provideKioskRepository());
    PurpleKioskContextInjector.injectApiUrlBuilder(instance, apiUrlBuilderProvider.get());
    PurpleKioskContextInjector.injectAppTracker(instance, appTrackerProvider.get());
    // The storage helper chain ends at KioskManagerImpl, which the injectKioskManagerImpl step
    // above has already forced into existence.
    PurpleKioskContextInjector.injectKioskStorageHelper(instance, provideStorageHelper());
    return instance;
  }

  /**
   * An inner class, so it reads the outer component's providers and helpers directly. Its own
   * fields add activity-level providers, two of which are cached for as long as this component
   * lives.
   */
  private final class ActivityComponentImpl implements PurpleKioskContextActivityComponent {
    /**
     * Cached per activity component and built from the builder's KioskModule. PurpleKioskFragment
     * receives it as its promo helper.
     */
    private Provider<FragmentNavigator> kioskActivityHelperProvider;

    /**
     * Not cached. It feeds the view-model maps of this component and of the search and HTML login
     * components.
     */
    private HtmlManageSubscriptionsFragmentViewModelFactory htmlManageSubscriptionsFragmentViewModelProvider;

    private KioskFragmentViewModelFactory kioskFragmentViewModelProvider;

    /**
     * Not cached. EntitlementFragment receives this factory itself, so each get it makes goes back
     * to the factory.
     */
    private EntitlementPresenter_Factory entitlementPresenterProvider;

    /**
     * Cached per activity component. The channel fragment component reads it every time it builds
     * an article adapter.
     */
    private Provider<PlaceholderDrawableProvider> placeholderDrawableProviderProvider;

    private ActivityComponentImpl(ActivityComponentBuilderImpl builder) {
      this.initialize(builder);
    }

    /**
     * Maps two view-model classes to their providers. The raw Provider casts bridge the typed
     * factories to Provider<ViewModel>. ImmutableMap.of rejects duplicate keys and null values, so
     * both fields must be assigned; initialize does that before any injection runs.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders() {
      return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(
          HtmlManageSubscriptionsFragmentViewModel.class, (Provider) htmlManageSubscriptionsFragmentViewModelProvider,
          KioskFragmentViewModel.class, (Provider) kioskFragmentViewModelProvider);
    }

    /**
     * Builds a new ViewModelFactory over a new map on each call. Every injected fragment therefore
     * gets its own factory over the same underlying providers.
     */
    private ViewModelFactory viewModelFactory() {
      return new ViewModelFactory(viewModelProviders());
    }

    /**
     * The helper and placeholder providers are DoubleCheck-wrapped and so are shared per activity
     * component. The two view-model factories and the presenter factory are left uncached and pull
     * from the outer providers at each get.
     */
    private void initialize(final ActivityComponentBuilderImpl builder) {
      this.kioskActivityHelperProvider = DoubleCheck.provider(KioskModuleHelperFactory.create(builder.kioskModule));
      this.htmlManageSubscriptionsFragmentViewModelProvider = HtmlManageSubscriptionsFragmentViewModelFactory.create(
          kioskAppConfigProvider, provideAppErrorHandlerProvider);
      this.kioskFragmentViewModelProvider = KioskFragmentViewModelFactory.create(kioskManagerImplProvider,
          provideKioskSettingsProvider, storeManagerProvider, kioskAppConfigProvider, persistentDataServiceProvider);
      this.entitlementPresenterProvider = EntitlementPresenter_Factory.create(kioskAppConfigProvider,
          entitlementManagerProvider, storeManagerProvider, provideKioskManagerProvider, connectivityMonitorProvider,
          provideKioskSettingsProvider, provideKioskContextProvider, kioskFragmentFactoryProvider,
          provideKioskNavigatorProvider);
      this.placeholderDrawableProviderProvider = DoubleCheck.provider(
          KioskModuleAppComponentFactory.create(builder.kioskModule, provideAppErrorHandlerProvider));
    }

    /**
     * Each inject overload forwards to a private method that sets that type's members. Java picks
     * the overload by the argument's static type, so a fragment must be passed as its concrete
     * declared class.
     */
    @Override
    public void inject(PurpleKioskFragment instance) {
      this.injectPurpleKioskFragment(instance);
    }

    @Override
    public void inject(PurpleSingleIssueKioskFragment instance) {
      this.injectPurpleSingleIssueKioskFragment(instance);
    }

    @Override
    public void inject(KioskPublicationIssuesFragment instance) {
      this.injectKioskPublicationIssuesFragment(instance);
    }

    @Override
    public void inject(CategoryChooserDialog instance) {
      this.injectCategoryChooserDialog(instance);
    }

    @Override
    public void inject(PurchaseIssueFragment instance) {
      this.injectPurchaseIssueFragment(instance);
    }

    @Override
    public void inject(EntitlementFragment instance) {
      this.injectEntitlementFragment(instance);
    }

    @Override
    public void inject(KioskActivity instance) {
      this.injectKioskActivity(instance);
    }

    @Override
    public void inject(DeleteIssueDialogFragment instance) {
      this.injectDeleteIssueDialogFragment(instance);
    }

    @Override
    public void inject(ExternalStorageFoundDialogFragment instance) {
      this.injectExternalStorageFoundDialogFragment(instance);
    }

    @Override
    public void inject(NewVersionDialogFragment instance) {
      this.injectNewVersionDialogFragment(instance);
    }

    @Override
    public void inject(ChannelFeedFragment instance) {
      this.injectChannelFeedFragment(instance);
    }

    @Override
    public void inject(HtmlManageSubscriptionsFragment instance) {
      this.injectHtmlManageSubscriptionsFragment(instance);
    }

    @Override
    public void inject(KioskIssuePreviewFragment instance) {
      this.injectKioskIssuePreviewFragment(instance);
    }

    @Override
    public void inject(ManageSubscriptionsFragment instance) {
      this.injectManageSubscriptionsFragment(instance);
    }

    @Override
    public void inject(KioskPaymentOptionsFragment instance) {
      this.injectKioskPaymentOptionsFragment(instance);
    }

    @Override
    public void inject(SubscriptionCodesFragment instance) {
      this.injectSubscriptionCodesFragment(instance);
    }

    @Override
    public void inject(SubscriptionsFragment instance) {
      this.injectSubscriptionsFragment(instance);
    }

    @Override
    public void inject(LoadFailedDialogFragment instance) {
      this.injectLoadFailedDialogFragment(instance);
    }

    @Override
    public void inject(IssueNotFoundDialogFragment instance) {
      this.injectIssueNotFoundDialogFragment(instance);
    }

    @Override
    public void inject(IssueCleanupInfoDialogFragment instance) {
      this.injectIssueCleanupInfoDialogFragment(instance);
    }

    @Override
    public void inject(KioskIssueInfoView instance) {
      this.injectKioskIssueInfoView(instance);
    }

    /**
     * Returns the outer cached config, which is the same object across every activity component
     * built from this graph.
     */
    @Override
    public KioskAppConfig getKioskAppConfig() {
      return kioskAppConfigProvider.get();
    }

    /**
     * Calls provideNavigator each time, so this accessor adds no caching at the activity level.
     */
    @Override
    public KioskEventBus getKioskEventBus() {
      return provideNavigator();
    }

    /**
     * Each child-builder accessor returns a new builder. The resulting components can reach both
     * this activity component and the outer one through the enclosing instances.
     */
    @Override
    public PurpleKioskPromoFragmentComponent.Builder kioskPromoFragmentComponentBuilder() {
      return new PreviewComponentBuilderImpl();
    }

    @Override
    public KioskEntitlementLoginFragmentComponent.Builder kioskEntitlementLoginComponentBuilder() {
      return new EntitlementComponentBuilderImpl();
    }

    @Override
    public HtmlEntitlementLoginComponent.Builder htmlEntitlementLoginComponentBuilder() {
      return new EntitlementLoginComponentBuilderImpl();
    }

    @Override
    public KioskChannelFragmentComponent.Builder kioskChannelFragmentComponentBuilder() {
      return new FragmentComponentBuilderImpl();
    }

    @Override
    public SearchFragmentComponent.Builder searchFragmentComponentBuilder() {
      return new SearchComponentBuilderImpl();
    }

    /**
     * Sets the twelve members shared through AbstractKioskFragmentMembersInjector first, then six
     * PurpleKioskFragment-specific ones. The helper methods among them run their factory each
     * time, while the provider gets return cached objects.
     */
    private PurpleKioskFragment injectPurpleKioskFragment(PurpleKioskFragment instance) {
      AbstractKioskFragmentMembersInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
      AbstractKioskFragmentMembersInjector.injectKioskSettings(instance, provideKioskSettings());
      AbstractKioskFragmentMembersInjector.injectAppSettings(instance, provideAppSettings());
      AbstractKioskFragmentMembersInjector.injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
      AbstractKioskFragmentMembersInjector.injectPersistentDataService(instance, persistentDataServiceProvider.get());
      AbstractKioskFragmentMembersInjector.injectAppState(instance, provideAppState());
      AbstractKioskFragmentMembersInjector.injectMenuManager(instance, provideMenuManager());
      AbstractKioskFragmentMembersInjector.injectActionUrlManager(instance, provideActionUrlManager());
      AbstractKioskFragmentMembersInjector.injectStoreManager(instance, storeManagerProvider.get());
      AbstractKioskFragmentMembersInjector.injectKioskAppConfig(instance, kioskAppConfigProvider.get());
      AbstractKioskFragmentMembersInjector.injectEntitlementManager(instance, entitlementManagerProvider.get());
      AbstractKioskFragmentMembersInjector.injectMetadataManager(instance, provideMetadataManager());
      PurpleKioskFragmentMembersInjector.injectPromoHelper(instance, kioskActivityHelperProvider.get());
      PurpleKioskFragmentMembersInjector.injectPromoManager(instance, provideKioskContext());
      PurpleKioskFragmentMembersInjector.injectPromoTracker(instance, kioskFragmentFactoryProvider.get());
      PurpleKioskFragmentMembersInjector.injectTrackingManager(instance, provideErrorReporter());
      PurpleKioskFragmentMembersInjector.injectReadingSession(instance, provideErrorHandler());
      // The view-model factory is created here, over this activity component's two-entry map.
      PurpleKioskFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      return instance;
    }

    /**
     * Receives the same twelve shared members as PurpleKioskFragment, followed only by the issue
     * repository, which is adapted from the cached SQLite repository.
     */
    private PurpleSingleIssueKioskFragment injectPurpleSingleIssueKioskFragment(
        PurpleSingleIssueKioskFragment instance) {
      AbstractKioskFragmentMembersInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
      AbstractKioskFragmentMembersInjector.injectKioskSettings(instance, provideKioskSettings());
      AbstractKioskFragmentMembersInjector.injectAppSettings(instance, provideAppSettings());
      AbstractKioskFragmentMembersInjector.injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
      AbstractKioskFragmentMembersInjector.injectPersistentDataService(instance, persistentDataServiceProvider.get());
      AbstractKioskFragmentMembersInjector.injectAppState(instance, provideAppState());
      AbstractKioskFragmentMembersInjector.injectMenuManager(instance, provideMenuManager());
      AbstractKioskFragmentMembersInjector.injectActionUrlManager(instance, provideActionUrlManager());
      AbstractKioskFragmentMembersInjector.injectStoreManager(instance, storeManagerProvider.get());
      AbstractKioskFragmentMembersInjector.injectKioskAppConfig(instance, kioskAppConfigProvider.get());
      AbstractKioskFragmentMembersInjector.injectEntitlementManager(instance, entitlementManagerProvider.get());
      AbstractKioskFragmentMembersInjector.injectMetadataManager(instance, provideMetadataManager());
      PurpleSingleIssueKioskFragmentMembersInjector.injectIssueRepository(instance, provideKioskRepository());
      return instance;
    }

    /**
     * Sets the two base-fragment members, then ten members through KioskMembersInjector, drawn
     * from cached services and context helpers in the order shown.
     */
    private KioskPublicationIssuesFragment injectKioskPublicationIssuesFragment(
        KioskPublicationIssuesFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      KioskMembersInjector.setConnectivityManager(instance,
          connectivityMonitorProvider.get());
      KioskMembersInjector.setDataStore(instance, kioskManagerImplProvider.get());
      KioskMembersInjector.setKioskCallbacks(instance, provideKioskSettings());
      KioskMembersInjector.setKioskPresenter(instance, kioskAppConfigProvider.get());
      KioskMembersInjector.setKioskFactory(instance, provideKioskContext());
      KioskMembersInjector.setKioskSettings(instance, storeManagerProvider.get());
      KioskMembersInjector.setKioskAdapter(instance,
          kioskFragmentFactoryProvider.get());
      KioskMembersInjector.setResourceHelper(instance,
          persistentDataServiceProvider.get());
      KioskMembersInjector.setActionUrlManager(instance, provideActionUrlManager());
      KioskMembersInjector.setKioskNavigator(instance, provideNavigator());
      return instance;
    }

    /**
     * Needs no view-model factory. It gets the cached serializer, persistent data, categories
     * manager, KioskManagerImpl and connectivity monitor.
     */
    private CategoryChooserDialog injectCategoryChooserDialog(CategoryChooserDialog instance) {
      CategoryChooserInjector.injectSerializer(instance, serializerProvider.get());
      CategoryChooserInjector.injectPreferences(instance, persistentDataServiceProvider.get());
      CategoryChooserInjector.injectRepository(instance, categoriesManagerProvider.get());
      CategoryChooserInjector.injectKioskSyncer(instance, kioskManagerImplProvider.get());
      CategoryChooserInjector.injectNetworkMonitor(instance, connectivityMonitorProvider.get());
      return instance;
    }

    /**
     * After the base members, the purchase fragment receives the shared KioskManagerImpl, a fresh
     * repository adapter and a context-derived value.
     */
    private PurchaseIssueFragment injectPurchaseIssueFragment(PurchaseIssueFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      PurchaseFragmentMembersInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
      PurchaseFragmentMembersInjector.injectKioskRepository(instance, provideKioskRepository());
      PurchaseFragmentMembersInjector.injectKioskContext(instance, provideKioskContext());
      return instance;
    }

    private EntitlementFragment injectEntitlementFragment(EntitlementFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      // Hands over the presenter factory rather than a presenter. Because the factory is not
      // wrapped in DoubleCheck, this component keeps no single presenter for the fragment.
      EntitlementFragment_MembersInjector.injectPresenter(instance, entitlementPresenterProvider);
      return instance;
    }

    /**
     * The activity receives only three members, taken from the action URL helper, the
     * issue-storage helper and app options, with no base-fragment members.
     */
    private KioskActivity injectKioskActivity(KioskActivity instance) {
      KioskActivityMembersInjector.injectActionUrlManager(instance, provideActionUrlManager());
      KioskActivityMembersInjector.injectKioskConfig(instance, provideKioskSettings());
      KioskActivityMembersInjector.injectAppState(instance, provideAppSettings());
      return instance;
    }

    /**
     * Needs only the shared KioskManagerImpl and one context-derived value.
     */
    private DeleteIssueDialogFragment injectDeleteIssueDialogFragment(DeleteIssueDialogFragment instance) {
      DeleteIssueDialogFragmentInjector.injectIssueManager(instance, kioskManagerImplProvider.get());
      DeleteIssueDialogFragmentInjector.injectKioskRepository(instance, provideKioskContext());
      return instance;
    }

    private ExternalStorageFoundDialogFragment injectExternalStorageFoundDialogFragment(
        ExternalStorageFoundDialogFragment instance) {
      ExternalStorageFoundDialogFragmentInjector.injectActionUrlManager(instance, provideActionUrlManager());
      ExternalStorageFoundDialogFragmentInjector.injectIssueContentManager(instance, provideKioskSettings());
      ExternalStorageFoundDialogFragmentInjector.injectSettingsManager(instance, provideAppSettings());
      return instance;
    }

    /**
     * Seven members, each fetched at injection time from cached providers or from context and
     * issue-storage helpers.
     */
    private NewVersionDialogFragment injectNewVersionDialogFragment(NewVersionDialogFragment instance) {
      NewVersionDialogFragment_MembersInjector.injectKiosk(instance, provideKioskSettings());
      NewVersionDialogFragment_MembersInjector.injectKioskContext(instance, storeManagerProvider.get());
      NewVersionDialogFragment_MembersInjector.injectIssueStore(instance,
          kioskFragmentFactoryProvider.get());
      NewVersionDialogFragment_MembersInjector.injectPreferences(instance, kioskManagerImplProvider.get());
      NewVersionDialogFragment_MembersInjector.injectNavigator(instance, provideKioskContext());
      NewVersionDialogFragment_MembersInjector.injectConnectivity(instance, connectivityMonitorProvider.get());
      NewVersionDialogFragment_MembersInjector.injectIssueFetcher(instance, kioskAppConfigProvider.get());
      return instance;
    }

    /**
     * Ten channel-specific members follow the base two. appTrackerProvider here is the same outer
     * cached tracker that is injected into the kiosk context.
     */
    private ChannelFeedFragment injectChannelFeedFragment(ChannelFeedFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      ChannelFeedFragmentInjector.injectNetworkMonitor(instance, connectivityMonitorProvider.get());
      ChannelFeedFragmentInjector.injectKioskFeedLoader(instance, kioskManagerImplProvider.get());
      ChannelFeedFragmentInjector.injectPreferences(instance, persistentDataServiceProvider.get());
      ChannelFeedFragmentInjector.injectKioskNavigator(instance, provideKioskContext());
      ChannelFeedFragmentInjector.injectArticleFilter(instance, storeManagerProvider.get());
      ChannelFeedFragmentInjector.injectContentRouter(instance, provideErrorHandler());
      ChannelFeedFragmentInjector.injectFragmentFactory(instance, kioskFragmentFactoryProvider.get());
      ChannelFeedFragmentInjector.injectActionUrlManager(instance, provideActionUrlManager());
      ChannelFeedFragmentInjector.injectArticleCache(instance, provideErrorReporter());
      ChannelFeedFragmentInjector.injectLoadingIndicator(instance, appTrackerProvider.get());
      return instance;
    }

    /**
     * Besides the base members, this fragment gets menu, context and metadata helpers plus the
     * connectivity monitor. Its view model comes through the map built in viewModelProviders.
     */
    private HtmlManageSubscriptionsFragment injectHtmlManageSubscriptionsFragment(
        HtmlManageSubscriptionsFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      HtmlManageSubscriptionsFragmentMembersInjector.injectMenuManager(instance, provideMenuManager());
      HtmlManageSubscriptionsFragmentMembersInjector.injectKioskContext(instance, provideKioskContext());
      HtmlManageSubscriptionsFragmentMembersInjector.injectMetadataManager(instance, provideMetadataManager());
      HtmlManageSubscriptionsFragmentMembersInjector.injectConnectivityService(instance,
          connectivityMonitorProvider.get());
      return instance;
    }

    private KioskIssuePreviewFragment injectKioskIssuePreviewFragment(KioskIssuePreviewFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      KioskIssuePreviewFragmentMembersInjector.injectKioskSettings(instance, provideKioskSettings());
      KioskIssuePreviewFragmentMembersInjector.injectStoreManager(instance, storeManagerProvider.get());
      KioskIssuePreviewFragmentMembersInjector.injectKioskContext(instance, provideKioskContext());
      KioskIssuePreviewFragmentMembersInjector.injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
      KioskIssuePreviewFragmentMembersInjector.injectContentManager(instance, provideContentManager());
      KioskIssuePreviewFragmentMembersInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
      return instance;
    }

    /**
     * Receives only the base members and one context-derived value.
     */
    private ManageSubscriptionsFragment injectManageSubscriptionsFragment(ManageSubscriptionsFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      ManageSubscriptionsFragmentMembersInjector.injectKioskContext(instance, provideKioskContext());
      return instance;
    }

    /**
     * The only injector that uses provideKioskManager, so it receives the KioskManager adapter
     * rather than KioskManagerImpl directly.
     */
    private KioskPaymentOptionsFragment injectKioskPaymentOptionsFragment(KioskPaymentOptionsFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      KioskPaymentOptionsFragmentMembersInjector.injectKioskAppConfig(instance, kioskAppConfigProvider.get());
      KioskPaymentOptionsFragmentMembersInjector.injectKioskManager(instance, provideKioskManager());
      return instance;
    }

    private SubscriptionCodesFragment injectSubscriptionCodesFragment(SubscriptionCodesFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      SubscriptionCodesFragmentInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
      SubscriptionCodesFragmentInjector.injectKioskAppConfig(instance, kioskAppConfigProvider.get());
      SubscriptionCodesFragmentInjector.injectStoreManager(instance, storeManagerProvider.get());
      SubscriptionCodesFragmentInjector.injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
      return instance;
    }

    /**
     * Receives the cached URL builder, store manager, connectivity monitor and KioskManagerImpl
     * after the base members.
     */
    private SubscriptionsFragment injectSubscriptionsFragment(SubscriptionsFragment instance) {
      KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
      KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
      SubscriptionsFragmentMembersInjector.injectImageUrlBuilder(instance, apiUrlBuilderProvider.get());
      SubscriptionsFragmentMembersInjector.injectPurchaseManager(instance, storeManagerProvider.get());
      SubscriptionsFragmentMembersInjector.injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
      SubscriptionsFragmentMembersInjector.injectSubscriptionRepository(instance, kioskManagerImplProvider.get());
      return instance;
    }

    /**
     * Both dialog injectors here and below set a single member, the shared KioskManagerImpl.
     */
    private LoadFailedDialogFragment injectLoadFailedDialogFragment(LoadFailedDialogFragment instance) {
      LoadFailedDialogFragmentInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
      return instance;
    }

    private IssueNotFoundDialogFragment injectIssueNotFoundDialogFragment(IssueNotFoundDialogFragment instance) {
      IssueNotFoundDialogFragmentInjector.injectKioskManagerImpl(instance, kioskManagerImplProvider.get());
      return instance;
    }

    /**
     * Combines cached config with the action URL, app options and storage helpers. The last of
     * these reaches down to KioskManagerImpl through the issue storage manager.
     */
    private IssueCleanupInfoDialogFragment injectIssueCleanupInfoDialogFragment(
        IssueCleanupInfoDialogFragment instance) {
      IssueCleanupInfoDialogFragmentMembersInjector.injectActionUrlManager(instance, provideActionUrlManager());
      IssueCleanupInfoDialogFragmentMembersInjector.injectKioskAppConfig(instance, kioskAppConfigProvider.get());
      IssueCleanupInfoDialogFragmentMembersInjector.injectAppSettings(instance, provideAppSettings());
      IssueCleanupInfoDialogFragmentMembersInjector.injectKioskStorageHelper(instance, provideStorageHelper());
      return instance;
    }

    /**
     * Sets twelve members through KioskIssueInfoViewMembersInjector before finishing with its
     * initialize call.
     */
    private KioskIssueInfoView injectKioskIssueInfoView(KioskIssueInfoView instance) {
      KioskIssueInfoViewMembersInjector.setDataStore(instance, kioskManagerImplProvider.get());
      KioskIssueInfoViewMembersInjector.setConnectivityManager(instance, connectivityMonitorProvider.get());
      KioskIssueInfoViewMembersInjector.setKioskCallbacks(instance, provideKioskSettings());
      KioskIssueInfoViewMembersInjector.setAnalytics(instance, apiUrlBuilderProvider.get());
      KioskIssueInfoViewMembersInjector.setKioskPresenter(instance, kioskAppConfigProvider.get());
      KioskIssueInfoViewMembersInjector.setKioskSettings(instance, storeManagerProvider.get());
      KioskIssueInfoViewMembersInjector.setActionUrlManager(instance, provideActionUrlManager());
      KioskIssueInfoViewMembersInjector.setKioskAdapter(instance, kioskFragmentFactoryProvider.get());
      KioskIssueInfoViewMembersInjector.setEntitlementManager(instance, entitlementManagerProvider.get());
      KioskIssueInfoViewMembersInjector.setKioskFactory(instance, provideKioskContext());
      KioskIssueInfoViewMembersInjector.setAppSettings(instance, provideAppSettings());
      KioskIssueInfoViewMembersInjector.setKioskBuilder(instance, provideStorageHelper());
      // Runs after every setter, so anything it reads from the view's members has already been
      // assigned. Moving it earlier would expose unset members.
      KioskIssueInfoViewMembersInjector.initialize(instance);
      return instance;
    }

    @Override
    public void inject(KioskIssuePreviewActivity activity) {
    }

    /**
     * Adds the search phrase, an optional hint and a third view-model provider. Everything else
     * comes from the activity and outer components.
     */
    private final class SearchComponentImpl implements SearchFragmentComponent {
      /**
       * Wraps the required phrase. build has already guaranteed it is non-null, so
       * InstanceFactory.create does not fail here.
       */
      private Provider<String> queryProvider;

      /**
       * Created with createNullable, so a missing hint is passed on as null instead of failing.
       */
      private Provider<String> hintProvider;

      private KioskSearchFragmentViewModel_Factory kioskSearchFragmentViewModelProvider;

      private SearchComponentImpl(SearchComponentBuilderImpl builder) {
        this.initialize(builder);
      }

      /**
       * Extends the activity map with the search view model, three entries in all. A search
       * fragment asking for either activity-level view model still resolves it through the same
       * providers.
       */
      private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders() {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(
            HtmlManageSubscriptionsFragmentViewModel.class,
            (Provider) ActivityComponentImpl.this.htmlManageSubscriptionsFragmentViewModelProvider,
            KioskFragmentViewModel.class, (Provider) ActivityComponentImpl.this.kioskFragmentViewModelProvider,
            KioskSearchFragmentViewModel.class, (Provider) kioskSearchFragmentViewModelProvider);
      }

      private ViewModelFactory viewModelFactory() {
        return new ViewModelFactory(viewModelProviders());
      }

      private void initialize(final SearchComponentBuilderImpl builder) {
        this.queryProvider = InstanceFactory.create(builder.query);
        this.hintProvider = InstanceFactory.createNullable(builder.hint);
        // Not cached. Each get builds a view model from the phrase, hint, connectivity monitor,
        // config, search API, KioskManagerImpl and store manager.
        this.kioskSearchFragmentViewModelProvider = KioskSearchFragmentViewModel_Factory.create(queryProvider,
            hintProvider, connectivityMonitorProvider, kioskAppConfigProvider, searchAPIProvider,
            kioskManagerImplProvider, storeManagerProvider);
      }

      @Override
      public void inject(KioskSearchFragment instance) {
        this.injectKioskSearchFragment(instance);
      }

      private KioskSearchFragment injectKioskSearchFragment(KioskSearchFragment instance) {
        KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
        // Uses this component's own three-entry factory, whereas the channel, entitlement-module
        // and promo fragments take the activity's two-entry factory.
        KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
        SearchFragmentMembersInjector.injectSettings(instance, kioskManagerImplProvider.get());
        SearchFragmentMembersInjector.injectAnalytics(instance, provideKioskSettings());
        SearchFragmentMembersInjector.injectDownloadManager(instance, provideKioskContext());
        SearchFragmentMembersInjector.injectKioskConfig(instance, storeManagerProvider.get());
        SearchFragmentMembersInjector.injectUserManager(instance, kioskFragmentFactoryProvider.get());
        // The cast to AppMenuManager succeeds only when the menu manager derived from the context
        // is of that type. Otherwise injection stops with ClassCastException.
        SearchFragmentMembersInjector.injectAppMenuManager(instance, (com.raltalor.purple.android.app.menu.AppMenuManager) provideMenuManager());
        SearchFragmentMembersInjector.injectAppConfig(instance, kioskAppConfigProvider.get());
        return instance;
      }
    }

    /**
     * Only the phrase is required. The hint may stay unset and reaches the component as null.
     */
    private final class SearchComponentBuilderImpl implements SearchFragmentComponent.Builder {
      private String query;

      private String hint;

      @Override
      public SearchFragmentComponent.Builder bindCurrentIssueId(String hint) {
        return setHint(hint);
      }

      @Override
      public SearchFragmentComponent.Builder bindSearchPhrase(String query) {
        return setQuery(query);
      }

      @Override
      public SearchFragmentComponent build() {
        // The error names java.lang.String, because it reports the missing bound type rather than
        // the builder method.
        if (query == null) {
          throw new IllegalStateException(String.class.getCanonicalName() + " must be set");
        }
        return new SearchComponentImpl(this);
      }

      public SearchComponentBuilderImpl setQuery(String query) {
        // checkNotNull throws NullPointerException at once on a null phrase, before build is ever
        // reached.
        this.query = Preconditions.checkNotNull(query);
        return this;
      }

      public SearchComponentBuilderImpl setHint(String hint) {
        // Accepts null without a check, matching the nullable provider used in initialize.
        this.hint = hint;
        return this;
      }
    }

    /**
     * Holds only the channel module. Every other input to the adapter and fragment comes from the
     * enclosing components.
     */
    private final class FragmentComponentImpl implements KioskChannelFragmentComponent {
      private ChannelFragmentModule channelFragmentModule;

      private FragmentComponentImpl(FragmentComponentBuilderImpl builder) {
        this.initialize(builder);
      }

      /**
       * Builds a new adapter on each call from the module, the URL builder, the event bus, the
       * lifecycle helper, the store manager and the activity's cached placeholder provider.
       */
      private ChannelArticleAdapter channelArticleAdapter() {
        return ChannelArticlesAdapterFactory.provideChannelArticleAdapter(channelFragmentModule,
            apiUrlBuilderProvider.get(), eventBusProvider.get(), provideErrorHandler(), storeManagerProvider.get(),
            ActivityComponentImpl.this.placeholderDrawableProviderProvider.get());
      }

      private void initialize(final FragmentComponentBuilderImpl builder) {
        this.channelFragmentModule = builder.channelFragmentModule;
      }

      @Override
      public void inject(ChannelFragment instance) {
        this.injectChannelFragment(instance);
      }

      private ChannelFragment injectChannelFragment(ChannelFragment instance) {
        KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
        // Takes the activity-level view-model factory, so only the two activity view models are
        // reachable from this fragment.
        KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, ActivityComponentImpl.this.viewModelFactory());
        // This injectEventBus receives the KioskManagerImpl, distinct from the base event bus set
        // on the line above.
        ChannelFragmentMembersInjector.injectEventBus(instance, kioskManagerImplProvider.get());
        ChannelFragmentMembersInjector.injectAdapter(instance, channelArticleAdapter());
        return instance;
      }
    }

    private final class FragmentComponentBuilderImpl implements KioskChannelFragmentComponent.Builder {
      private ChannelFragmentModule channelFragmentModule;

      @Override
      public KioskChannelFragmentComponent.Builder channelFragmentModule(ChannelFragmentModule fragmentModule) {
        return setChannelFragmentModule(fragmentModule);
      }

      @Override
      public KioskChannelFragmentComponent build() {
        // A missing module is rejected with IllegalStateException naming ChannelFragmentModule, so
        // the component never starts with a null module.
        if (channelFragmentModule == null) {
          throw new IllegalStateException(ChannelFragmentModule.class.getCanonicalName() + " must be set");
        }
        return new FragmentComponentImpl(this);
      }

      public FragmentComponentBuilderImpl setChannelFragmentModule(ChannelFragmentModule fragmentModule) {
        this.channelFragmentModule = Preconditions.checkNotNull(fragmentModule);
        return this;
      }
    }

    /**
     * Binds the login mode and adds the HTML login view model to the activity's two.
     */
    private final class EntitlementLoginComponentImpl implements HtmlEntitlementLoginComponent {
      private Provider<LoginMode> loginModeProvider;

      private HtmlEntitlementLoginFragmentViewModelFactory htmlEntitlementLoginFragmentViewModelProvider;

      private EntitlementLoginComponentImpl(EntitlementLoginComponentBuilderImpl builder) {
        this.initialize(builder);
      }

      /**
       * Three entries: the two activity view models plus the HTML login one. ImmutableMap.of would
       * reject a duplicate class key.
       */
      private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders() {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(
            HtmlManageSubscriptionsFragmentViewModel.class,
            (Provider) ActivityComponentImpl.this.htmlManageSubscriptionsFragmentViewModelProvider,
            KioskFragmentViewModel.class, (Provider) ActivityComponentImpl.this.kioskFragmentViewModelProvider,
            HtmlEntitlementLoginFragmentViewModel.class, (Provider) htmlEntitlementLoginFragmentViewModelProvider);
      }

      private ViewModelFactory viewModelFactory() {
        return new ViewModelFactory(viewModelProviders());
      }

      private void initialize(final EntitlementLoginComponentBuilderImpl builder) {
        this.loginModeProvider = InstanceFactory.create(builder.loginMode);
        // Not cached. It combines config, lifecycle and metadata factories, KioskManagerImpl, the
        // entitlement manager and the bound login mode.
        this.htmlEntitlementLoginFragmentViewModelProvider = HtmlEntitlementLoginFragmentViewModelFactory.create(
            kioskAppConfigProvider, provideAppErrorHandlerProvider, provideMetadataManagerProvider,
            kioskManagerImplProvider, entitlementManagerProvider, loginModeProvider);
      }

      @Override
      public void inject(HtmlEntitlementLoginFragment instance) {
        this.injectHtmlEntitlementLoginFragment(instance);
      }

      private HtmlEntitlementLoginFragment injectHtmlEntitlementLoginFragment(HtmlEntitlementLoginFragment instance) {
        KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
        KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
        HtmlEntitlementLoginFragmentMembersInjector.injectActionUrlManager(instance, provideActionUrlManager());
        HtmlEntitlementLoginFragmentMembersInjector.injectMenuManager(instance, provideMenuManager());
        HtmlEntitlementLoginFragmentMembersInjector.injectKioskContext(instance, provideKioskContext());
        return instance;
      }
    }

    /**
     * Both the fragment and the login mode are required. build checks the fragment first, so if
     * both are missing the error names the fragment class.
     */
    private final class EntitlementLoginComponentBuilderImpl implements HtmlEntitlementLoginComponent.Builder {
      private HtmlEntitlementLoginFragment fragment;

      private LoginMode loginMode;

      @Override
      public HtmlEntitlementLoginComponent.Builder bindLoginMode(LoginMode mode) {
        return setLoginMode(mode);
      }

      @Override
      public HtmlEntitlementLoginComponent.Builder bindHtmlEntitlementLoginFragment(HtmlEntitlementLoginFragment fragment) {
        return setFragment(fragment);
      }

      @Override
      public HtmlEntitlementLoginComponent build() {
        if (fragment == null) {
          throw new IllegalStateException(HtmlEntitlementLoginFragment.class.getCanonicalName() + " must be set");
        }
        if (loginMode == null) {
          throw new IllegalStateException(LoginMode.class.getCanonicalName() + " must be set");
        }
        return new EntitlementLoginComponentImpl(this);
      }

      public EntitlementLoginComponentBuilderImpl setFragment(HtmlEntitlementLoginFragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
      }

      public EntitlementLoginComponentBuilderImpl setLoginMode(LoginMode mode) {
        this.loginMode = Preconditions.checkNotNull(mode);
        return this;
      }
    }

    /**
     * Gives the login fragment a presenter factory built from the builder's module and the shared
     * services.
     */
    private final class EntitlementComponentImpl implements KioskEntitlementLoginFragmentComponent {
      private EntitlementProviderFactory entitlementLoginPresenterProvider;

      private EntitlementComponentImpl(EntitlementComponentBuilderImpl builder) {
        this.initialize(builder);
      }

      private void initialize(final EntitlementComponentBuilderImpl builder) {
        // Left uncached, and the fragment receives this factory itself rather than one presenter.
        this.entitlementLoginPresenterProvider = EntitlementProviderFactory.create(
            builder.entitlementLoginModule, kioskAppConfigProvider, entitlementManagerProvider, storeManagerProvider,
            kioskManagerImplProvider, connectivityMonitorProvider, provideKioskSettingsProvider,
            provideKioskContextProvider, kioskFragmentFactoryProvider, provideKioskNavigatorProvider);
      }

      @Override
      public void inject(KioskEntitlementLoginFragment instance) {
        this.injectEntitlementLoginFragment(instance);
      }

      private KioskEntitlementLoginFragment injectEntitlementLoginFragment(KioskEntitlementLoginFragment instance) {
        KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
        // Uses the activity's two-entry view-model factory, since this component adds no view
        // model of its own.
        KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, ActivityComponentImpl.this.viewModelFactory());
        KioskEntitlementLoginFragmentMembersInjector.injectEntitlementLoginPresenterProvider(instance,
            entitlementLoginPresenterProvider);
        KioskEntitlementLoginFragmentMembersInjector.injectMenuManager(instance, provideMenuManager());
        return instance;
      }
    }

    private final class EntitlementComponentBuilderImpl implements KioskEntitlementLoginFragmentComponent.Builder {
      private KioskEntitlementModule entitlementLoginModule;

      @Override
      public KioskEntitlementLoginFragmentComponent.Builder kioskEntitlementModule(KioskEntitlementModule loginModule) {
        return setEntitlementLoginModule(loginModule);
      }

      @Override
      public KioskEntitlementLoginFragmentComponent build() {
        // The module is required; without it build throws IllegalStateException naming
        // KioskEntitlementModule.
        if (entitlementLoginModule == null) {
          throw new IllegalStateException(KioskEntitlementModule.class.getCanonicalName() + " must be set");
        }
        return new EntitlementComponentImpl(this);
      }

      public EntitlementComponentBuilderImpl setEntitlementLoginModule(KioskEntitlementModule loginModule) {
        this.entitlementLoginModule = Preconditions.checkNotNull(loginModule);
        return this;
      }
    }

    /**
     * Holds the promo module. Besides injecting the promo fragment, it exposes metadata and
     * storytelling configuration to callers.
     */
    private final class PreviewComponentImpl implements PurpleKioskPromoFragmentComponent {
      private KioskPromoModule kioskPromoModule;

      private PreviewComponentImpl(PreviewComponentBuilderImpl builder) {
        this.initialize(builder);
      }

      /**
       * Runs the module provider on each call, using the issue storage helper.
       * getStorytellingConfig and the fragment injection each call it, and this component keeps no
       * result between them.
       */
      private FileStore provideFileStore() {
        return KioskPromoModuleProvideContentProviderFactory.provideContentProvider(kioskPromoModule,
            provideKioskSettings());
      }

      private void initialize(final PreviewComponentBuilderImpl builder) {
        this.kioskPromoModule = builder.kioskPromoModule;
      }

      @Override
      public void injectKioskPromoFragment(KioskPromoFragment instance) {
        this.injectKioskPromoFragmentMembers(instance);
      }

      @Override
      public MetadataManager getMetadataManager() {
        return provideMetadataManager();
      }

      /**
       * Built at call time from the module, a fresh file store call and engine options from the
       * same module. Two calls therefore each do the full work again.
       */
      @Override
      public EngineConfig getStorytellingConfig() {
        return KioskPromoModuleProvideStorytellingConfigFactory.provideStorytellingConfig(kioskPromoModule,
            provideFileStore(), KioskPromoModuleProvideEngineOptionsFactory.provideEngineOptions(kioskPromoModule));
      }

      private KioskPromoFragment injectKioskPromoFragmentMembers(KioskPromoFragment instance) {
        KioskBaseFragmentMembersInjector.injectEventBus(instance, eventBusProvider.get());
        // Uses the activity-level view-model factory, so only the two activity view models are
        // available to the promo fragment.
        KioskBaseFragmentMembersInjector.injectViewModelFactory(instance, ActivityComponentImpl.this.viewModelFactory());
        KioskPromoFragmentMembersInjector.injectPromoLoader(instance, kioskManagerImplProvider.get());
        KioskPromoFragmentMembersInjector.injectContentCache(instance, kioskAppConfigProvider.get());
        KioskPromoFragmentMembersInjector.injectIssueContentManager(instance, provideKioskSettings());
        KioskPromoFragmentMembersInjector.injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
        KioskPromoFragmentMembersInjector.injectKioskHost(instance, provideKioskContext());
        // The storytelling factory comes from the module through a static provider, called once
        // per injection.
        KioskPromoFragmentMembersInjector.injectStorytellingFragmentFactory(instance,
            com.raltalor.purple.android.kiosk.purple.promo.StorytellingFactory.provideStorytelling(kioskPromoModule));
        KioskPromoFragmentMembersInjector.injectContentPackageManager(instance, provideContentManager());
        KioskPromoFragmentMembersInjector.injectActionUrlManager(instance, provideActionUrlManager());
        KioskPromoFragmentMembersInjector.injectContentProvider(instance, provideFileStore());
        return instance;
      }
    }

    private final class PreviewComponentBuilderImpl implements PurpleKioskPromoFragmentComponent.Builder {
      private KioskPromoModule kioskPromoModule;

      @Override
      public PurpleKioskPromoFragmentComponent.Builder kioskPromoModule(KioskPromoModule previewModule) {
        return setKioskPromoModule(previewModule);
      }

      @Override
      public PurpleKioskPromoFragmentComponent build() {
        // The module is required; build throws IllegalStateException naming KioskPromoModule if it
        // was never set.
        if (kioskPromoModule == null) {
          throw new IllegalStateException(KioskPromoModule.class.getCanonicalName() + " must be set");
        }
        return new PreviewComponentImpl(this);
      }

      public PreviewComponentBuilderImpl setKioskPromoModule(KioskPromoModule module) {
        this.kioskPromoModule = Preconditions.checkNotNull(module);
        return this;
      }
    }
  }

  /**
   * Both the activity and the kiosk module are required. build checks the module first, so if both
   * are missing the error names KioskModule.
   */
  private final class ActivityComponentBuilderImpl implements PurpleKioskContextActivityComponent.Builder {
    private KioskModule kioskModule;

    private Activity activity;

    @Override
    public PurpleKioskContextActivityComponent.Builder activity(Activity activity) {
      return setActivity(activity);
    }

    @Override
    public PurpleKioskContextActivityComponent.Builder kioskModule(KioskModule module) {
      return setKioskModule(module);
    }

    @Override
    public PurpleKioskContextActivityComponent build() {
      if (this.kioskModule == null) {
        throw new IllegalStateException(KioskModule.class.getCanonicalName() + " must be set");
      }
      if (this.activity == null) {
        throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
      }
      return new ActivityComponentImpl(this);
    }

    public ActivityComponentBuilderImpl setActivity(Activity activity) {
      // checkNotNull rejects a null activity at once, so build only ever sees a set value or an
      // unset field.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    public ActivityComponentBuilderImpl setKioskModule(KioskModule module) {
      this.kioskModule = Preconditions.checkNotNull(module);
      return this;
    }
  }

  /**
   * Static, so it holds no reference to any component. It gathers the Application, the context and
   * three modules before construction.
   */
  private static final class KioskComponentBuilderImpl implements KioskComponent.Builder {
    /**
     * None of the three module fields has a setter in this builder, so build always fills each one
     * with a new default instance.
     */
    private PurplePurchaseModule purplePurchaseModule;

    private IssueContentUrlBuilderModule kioskEventBusModule;

    private KioskFragmentFactoryModule kioskFragmentFactoryModule;

    private Application application;

    private PurpleKioskContext kioskContext;

    @Override
    public KioskComponent.Builder application(Application application) {
      return this.setApplication(application);
    }

    @Override
    public KioskComponent.Builder kioskContext(PurpleKioskContext kioskContext) {
      return this.setKioskContext(kioskContext);
    }

    /**
     * Defaults the modules before checking the required values. Application is checked before
     * kioskContext, so if both are missing the error names Application.
     */
    @Override
    public KioskComponent build() {
      if (purplePurchaseModule == null) {
        this.purplePurchaseModule = new PurplePurchaseModule();
      }
      if (kioskEventBusModule == null) {
        this.kioskEventBusModule = new IssueContentUrlBuilderModule();
      }
      if (kioskFragmentFactoryModule == null) {
        this.kioskFragmentFactoryModule = new KioskFragmentFactoryModule();
      }
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      if (kioskContext == null) {
        throw new IllegalStateException(PurpleKioskContext.class.getCanonicalName() + " must be set");
      }
      return new KioskComponentImpl(this);
    }

    public KioskComponentBuilderImpl setApplication(Application application) {
      // checkNotNull fails fast on null, so a null argument never reaches build; a later call
      // replaces the earlier value.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    public KioskComponentBuilderImpl setKioskContext(PurpleKioskContext kioskContext) {
      this.kioskContext = Preconditions.checkNotNull(kioskContext);
      return this;
    }
  }
}
