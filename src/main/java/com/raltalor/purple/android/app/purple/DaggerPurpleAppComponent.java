/*
 * Builds and holds the application's dependency graph. A builder takes the Application, and the
 * constructor wires dozens of providers in dependency order. Most providers are wrapped in
 * DoubleCheck, so each object is created on its first get() and then reused for the life of this
 * component. Public accessors and inject methods hand these singletons to the application, a
 * messaging service, a receiver and the screens. Nested builders create a child component per
 * activity and, beneath it, kiosk, presenter, composer-connect and download components; as inner
 * classes they read the parent's provider fields directly, so they share app-wide singletons while
 * adding their own view-model factories and locally scoped objects.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.content.SharedPreferences;

import com.google.common.collect.ImmutableMap;
import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.AppNavigator;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.about.AppInfoActivityMembersInjector;
import com.raltalor.purple.android.app.purple.DefaultActionUrlHandler;
import com.raltalor.purple.android.app.purple.feedback.FeedbackEmailHelper;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksViewModel;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksViewModelFactory;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteAllBookmarksDialogFragment;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteAllBookmarksDialogFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteBookmarkDialogFragment;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteBookmarkDialogFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.config.AppConfigFactory;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragmentViewModel;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModule;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityMembersInjector;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityViewModel;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragment;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragmentViewModel;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.composer.ConnectivityLiveDataFactory;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModuleProvideOkHttpClientFactory;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModuleProvideRetrofitBuilderFactory;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManagerFactory;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManagerFactory;
import com.raltalor.purple.android.app.purple.kiosk.KioskActivityMembersInjector;
import com.raltalor.purple.android.app.purple.kiosk.KioskModuleProvider;
import com.raltalor.purple.android.app.purple.kiosk.PurpleAppKioskModule;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.lifecycle.DefaultAppLifecycleService;
import com.raltalor.purple.android.app.purple.lifecycle.DefaultAppLifecycleServiceFactory;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragment;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragmentViewModel;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragmentViewModelFactory;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragment_MembersInjector;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.menu.MenuComponentFactory;
import com.raltalor.purple.android.app.purple.onboarding.HtmlOnboardingFragmentViewModel;
import com.raltalor.purple.android.app.purple.onboarding.HtmlOnboardingFragmentViewModelFactory;
import com.raltalor.purple.android.app.purple.onboarding.OnboardingFragment;
import com.raltalor.purple.android.app.purple.onboarding.OnboardingMembersInjector;
import com.raltalor.purple.android.app.purple.presenter.PresenterModuleFactory;
import com.raltalor.purple.android.app.purple.presenter.PresenterScopeFactory;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivityInjector;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterModule;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;
import com.raltalor.purple.android.app.purple.push.FcmIntentServiceInjector;
import com.raltalor.purple.android.app.purple.push.FcmPushManager;
import com.raltalor.purple.android.app.purple.push.FirebaseService;
import com.raltalor.purple.android.app.purple.push.PushNotificationHandler;
import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;
import com.raltalor.purple.android.app.purple.rating.RatingDialogFragment;
import com.raltalor.purple.android.app.purple.rating.RatingDialogFragment_MembersInjector;
import com.raltalor.purple.android.app.purple.rating.RatingManager;
import com.raltalor.purple.android.app.purple.rating.RatingManager_Factory;
import com.raltalor.purple.android.app.purple.settings.DeleteContentDialogFragment;
import com.raltalor.purple.android.app.purple.settings.DeleteContentPreference;
import com.raltalor.purple.android.app.purple.settings.DeleteContentPreferenceMembersInjector;
import com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogFragment;
import com.raltalor.purple.android.app.purple.settings.DeleteContentFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogViewModel;
import com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogViewModelFactory;
import com.raltalor.purple.android.app.purple.settings.IssueCleanupIssueCountPreference;
import com.raltalor.purple.android.app.purple.settings.IssueCleanupIssueCountPreferenceMembersInjector;
import com.raltalor.purple.android.app.purple.settings.IssueCleanupPreference;
import com.raltalor.purple.android.app.purple.settings.IssueCleanupPreferenceMembersInjector;
import com.raltalor.purple.android.app.purple.settings.MoveContentDialogFragment;
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference;
import com.raltalor.purple.android.app.purple.settings.MoveContentPreferenceMembersInjector;
import com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogFragment;
import com.raltalor.purple.android.app.purple.settings.MoveContentFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogViewModel;
import com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogViewModelFactory;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsFragment;
import com.raltalor.purple.android.app.purple.settings.SettingsPreferenceInjector;
import com.raltalor.purple.android.app.purple.settings.SettingsManagerDataStore;
import com.raltalor.purple.android.app.purple.settings.StoragePreference;
import com.raltalor.purple.android.app.purple.settings.StoragePreferenceInjector;
import com.raltalor.purple.android.app.purple.settings.TrackingPreference;
import com.raltalor.purple.android.app.purple.settings.TrackingPreferenceInjector;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivityInjector;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog_MembersInjector;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.status.ResourceManagerFactory;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiver;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiverMembersInjector;
import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolver;
import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolverFactory;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.ApplicationContextFactory;
import com.raltalor.purple.android.commons.ConnectivityManagerFactory;
import com.raltalor.purple.android.commons.ResourcesFactory;
import com.raltalor.purple.android.commons.SharedPreferencesFactory;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.presenter.PresenterDependencies;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;

import retrofit2.Retrofit;

/**
 * Root component of the graph. Apart from the factory and wrapper objects made in initialize,
 * nothing here is constructed until an accessor or an injection method asks for it.
 */
public final class DaggerPurpleAppComponent implements PurpleApplicationComponent {

    /**
     * The provider fields below are each assigned once, in initialize, and then read by the
     * accessors, the injection helpers and the nested components. DoubleCheck-wrapped fields
     * return one shared instance per component, while fields typed as a concrete factory class are
     * unwrapped and are not memoized by this component.
     */
    private Provider<Retrofit> retrofitProvider;
    private Provider<PushRegistrationAPI> pushRegistrationApiProvider;
    private Provider<FcmPushManager> fcmPushManagerProvider;
    private Provider<PushManager> pushManagerProvider;
    private Provider<ErrorReporter> errorReporterProvider;
    private Provider<TrackingManager> trackingManagerProvider;
    private Provider<PresenterManager> presenterManagerProvider;
    private Provider<KioskModuleProvider> kioskModuleProvider;
    /**
     * Unwrapped, so ContentManager values obtained through it are not cached here. The kiosk
     * application, the download notifier and the delete-content, move-content and
     * download-progress view-model factories all receive this same factory object.
     */
    private ContentFactory contentProvider;
    private Provider<KioskEventBus> kioskEventBusProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<AppComponent> appComponentProvider;
    private Provider<Serializer> serializerProvider;
    private Provider<PurpleAppMenuManager> purpleAppMenuManagerProvider;
    private Provider<MenuManager> menuManagerProvider;
    private Provider<BookmarkDatabase> bookmarkDatabaseProvider;
    private Provider<BookmarkManagerImpl> bookmarkManagerImplProvider;
    private Provider<BookmarkManager> bookmarkManagerProvider;
    private Provider<ActionUrlDelegate> actionUrlDelegateProvider;
    private Provider<UserRoleManager> userRoleManagerProvider;
    /**
     * Plain factory that adapts the memoized user-role manager into an AccountStore on each get();
     * getPresenterSettings performs the same conversion without going through the factory object.
     */
    private PresenterSettingsFactory accountStoreFactory;
    private AppConfig2Factory appConfigFactory;
    private Provider<DefaultAppLifecycleService> appLifecycleServiceProvider;
    private AppTrackerFactory appTrackerFactory;
    private Provider<KioskApplication> kioskApplicationProvider;
    private Provider<AppStatusAPI> appStatusApiProvider;
    /**
     * Raw Application kept for getContentStorage. It is assigned near the end of initialize, which
     * runs inside the constructor, so it is set before any injection method can read it.
     */
    private Application application;
    private Provider<AppStatusManager> appStatusManagerProvider;
    private Provider<DownloadNotifier> downloadNotifierProvider;
    private Provider<FeedbackEmailHelper> defaultActionUrlHandlerProvider;
    private Provider<DefaultActionUrlHandler> actionUrlHandlerProvider;
    private Provider<PushNotificationHandler> pushNotificationHandlerProvider;
    private Provider<AppInitializationManager> appInitializationManagerProvider;
    private Provider<RatingManager> ratingManagerProvider;
    private Provider<KioskManager> kioskManagerProvider;
    private Provider<SharingManager> sharingManagerProvider;
    private Provider<StoreManager> storeManagerProvider;
    private Provider<AppNavigator> appNavigatorProvider;
    private Provider<Application> applicationProvider;
    private Provider<PurpleSettingsManager> purpleSettingsManagerProvider;
    private Provider<DelegatingUrlResolver> urlResolverProvider;
    /**
     * Unwrapped factory over the URL resolver. The app config, device info, push manager and kiosk
     * application all take it as an input.
     */
    private AppDependencyFactory appDependencyFactory;
    private Provider<AppConfig> appConfigProvider;
    private ResourcesFactory resourcesFactory;
    private ApplicationContextFactory applicationContextFactory;
    private SharedPreferencesFactory sharedPreferencesFactory;
    private Provider<PersistentDataService> persistentDataServiceProvider;
    private Provider<DeviceInfoProvider> deviceInfoProvider;
    private AppFactory appFactory;
    private Provider<ApiUrlBuilder> apiUrlBuilderProvider;
    private ConnectivityManagerFactory connectivityManagerFactory;
    private Provider<ConnectivityMonitor> connectivityMonitorProvider;
    private Provider<ResourceManager> resourceManagerProvider;
    private Provider<FontManager> appStatusInfoProvider;
    /**
     * Turns the shared PurpleSettingsManager into a SettingsManager on each get(). getAppPaths
     * performs the same step without going through the factory object.
     */
    private AppPathsFactory appSessionFactory;
    private Provider<ActionUrlManager> actionUrlManagerProvider;
    private Provider<FirebaseService> pushConfigProvider;
    private Provider<Interceptor> httpClientInterceptorProvider;
    private Provider<Interceptor> httpInterceptorProvider;
    /**
     * Not memoized: each get() assembles a set from the two interceptor providers, and each of
     * those two providers returns a single shared instance.
     */
    private Provider<Set<Interceptor>> interceptorsProvider;
    private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
    private Provider<OkHttpClient> httpClientProvider;
    private Provider<HttpUrl> apiUrlProvider;

    /**
     * Private, so a component can only come from AppComponentBuilder.build, which has already
     * checked that an Application was bound.
     */
    private DaggerPurpleAppComponent(AppComponentBuilder builder) {
        initialize(builder);
    }

    /**
     * Entry point for callers: bind the Application, then call build. Calling build first throws
     * IllegalStateException. Each build yields a separate component with its own set of
     * singletons.
     */
    public static PurpleApplicationComponent.Builder newAppComponentBuilder() {
        return new AppComponentBuilder();
    }

    /**
     * Derives an AppConfig2 from the single shared AppConfig on every call instead of caching it.
     * The bookmarks fragment gets its config this way at injection time.
     */
    private AppConfig2 getAppConfig() {
        return AppConfig2Factory.proxyProvide(appConfigProvider.get());
    }

    /**
     * Not scoped: each call passes the stored Application to ContentFactory.proxyProvide again.
     * The settings fragment, the content preferences and the composer activity do not share a
     * value cached here.
     */
    private ContentManager getContentStorage() {
        return ContentFactory.proxyProvide(application);
    }

    /**
     * Each call fetches the shared DelegatingUrlResolver and passes it to provideAppSupport. The
     * resulting MetadataManager is not stored. The browser, onboarding, presenter and composer
     * screens each call this during injection.
     */
    private MetadataManager getTrackingConfig() {
        return AppDependencyFactory.provideAppSupport(urlResolverProvider.get());
    }

    /**
     * Converts the shared PurpleSettingsManager into its SettingsManager view without caching the
     * result. settingsHelper in the activity component also calls this.
     */
    private SettingsManager getAppPaths() {
        return AppPathsFactory.proxyProvide(purpleSettingsManagerProvider.get());
    }

    /**
     * Same conversion that accountStoreFactory performs, applied directly to the memoized
     * user-role manager.
     */
    private AccountStore getPresenterSettings() {
        return PresenterSettingsFactory.proxyProvide(userRoleManagerProvider.get());
    }

    /**
     * The order of these steps matters. Each create call captures the provider objects passed to
     * it, so a field must be assigned before any later line passes it on; otherwise the factory
     * would hold null. The raw (Provider) casts bypass generic checks, which is why unchecked
     * warnings are suppressed. Only factory and wrapper objects are made here; the real objects
     * appear on their first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(AppComponentBuilder builder) {
        // Wraps the builder's Application as a provider that returns that one instance. Most
        // chains below start from it.
        applicationProvider = InstanceFactory.create(builder.application);
        // DoubleCheck makes this provider lazy and memoized: the first get() runs the factory, and
        // later calls return the same settings manager.
        purpleSettingsManagerProvider = DoubleCheck.provider(PurpleSettingsManagerFactory.create(applicationProvider));
        urlResolverProvider = DoubleCheck.provider(DelegatingUrlResolverFactory.create());
        appDependencyFactory = AppDependencyFactory.create(urlResolverProvider);
        // AppConfig depends on the application, the settings manager and appDependencyFactory, so
        // all three are assigned first. Many later providers take appConfigProvider, so they must
        // come after this line.
        appConfigProvider = DoubleCheck.provider(AppConfigFactory.create(applicationProvider, purpleSettingsManagerProvider, appDependencyFactory));
        // Unscoped factories over the application: its resources, its context, and shared
        // preferences obtained from that context. Together they feed the persistent data service.
        resourcesFactory = ResourcesFactory.create(applicationProvider);
        applicationContextFactory = ApplicationContextFactory.create(applicationProvider);
        sharedPreferencesFactory = SharedPreferencesFactory.create(applicationContextFactory);
        // The persistent data service is one shared instance. Device info, the resource manager,
        // FCM push, user roles, app status, rating, HTML onboarding and the kiosk activity all
        // reuse it.
        persistentDataServiceProvider =
                DoubleCheck.provider(PersistentDataServiceFactory.create(resourcesFactory, sharedPreferencesFactory));
        // Device info needs the persisted data and appDependencyFactory. appFactory on the next
        // line wraps it, and the API URL builder then takes appFactory, so this order cannot be
        // changed.
        deviceInfoProvider =
                DoubleCheck.provider(DeviceInfoProvider_Factory.create(applicationProvider, persistentDataServiceProvider,
                        appDependencyFactory));
        appFactory = AppFactory.create(deviceInfoProvider);
        // The API URL builder combines the application, the config and appFactory. The API
        // interceptor created below reuses this same builder.
        apiUrlBuilderProvider =
                DoubleCheck.provider(ApiUrlBuilderFactory.create(applicationProvider, appConfigProvider, appFactory));
        connectivityManagerFactory = ConnectivityManagerFactory.create(applicationContextFactory);
        connectivityMonitorProvider =
                DoubleCheck.provider(ConnectivityMonitorFactory.create(connectivityManagerFactory, applicationProvider));
        // The resource manager joins persistence, config, URL building and connectivity, so all
        // four are wired first. The cast passes appConfigProvider as a raw Provider to match the
        // factory's parameter.
        resourceManagerProvider =
                DoubleCheck.provider(ResourceManagerFactory.create(applicationProvider, persistentDataServiceProvider,
                        (Provider) appConfigProvider, apiUrlBuilderProvider, connectivityMonitorProvider));
        // A memoized FontManager derived from the resource manager. Tracking, the kiosk
        // application, the feedback helper and the HTML onboarding view model take it.
        appStatusInfoProvider = DoubleCheck.provider(AppStatusFactory.create(resourceManagerProvider));
        appSessionFactory = AppPathsFactory.create(purpleSettingsManagerProvider);
        actionUrlManagerProvider = DoubleCheck.provider(ActionUrlManagerFactory.create(applicationProvider));
        pushConfigProvider = DoubleCheck.provider(PushConfigFactory.create(applicationProvider));
        // The shared HTTP stack is built bottom-up in order: the API interceptor, a plain
        // interceptor, a set of both, a logging interceptor configured from the app config, the
        // client combining the set and the logger, the base URL, and then Retrofit.
        httpClientInterceptorProvider =
                DoubleCheck.provider(ApiInterceptorFactory.create(apiUrlBuilderProvider));
        httpInterceptorProvider = DoubleCheck.provider(HttpInterceptorFactory.create());
        // builder(2, 0) declares two individual contributions and no collection contributions,
        // matching the two addProvider calls that follow.
        interceptorsProvider =
                SetFactory.<Interceptor>builder(2, 0).addProvider(httpClientInterceptorProvider).addProvider(httpInterceptorProvider).build();
        loggingInterceptorProvider =
                DoubleCheck.provider(LoggingInterceptorFactory.create(appConfigProvider));
        httpClientProvider =
                DoubleCheck.provider(HttpClientFactory.create(interceptorsProvider, loggingInterceptorProvider));
        apiUrlProvider =
                DoubleCheck.provider(ApiUrlFactory.create(appConfigProvider));
        // Retrofit is built once from the shared client and the base URL taken from the config.
        // The push registration API and the app status API are both created from this single
        // instance.
        retrofitProvider =
                DoubleCheck.provider(RetrofitFactory.create(httpClientProvider, apiUrlProvider));
        pushRegistrationApiProvider =
                DoubleCheck.provider(PushRegistrationApiFactory.create(retrofitProvider));
        // FcmPushManager combines the Firebase push config, the app config, the registration API,
        // persisted data and appDependencyFactory. PushManager on the next line is a memoized view
        // over it, while the FCM service receives the FcmPushManager itself.
        fcmPushManagerProvider =
                DoubleCheck.provider(FcmPushManagerFactory.create(pushConfigProvider, appConfigProvider,
                        pushRegistrationApiProvider, persistentDataServiceProvider,
                        appDependencyFactory));
        pushManagerProvider = DoubleCheck.provider(PushManagerFactory.create(fcmPushManagerProvider));
        errorReporterProvider =
                DoubleCheck.provider(ErrorReporterFactory.create(appConfigProvider));
        // Tracking takes seven inputs, including push and error reporting, so those are wired
        // before it. The kiosk event bus, menu, bookmarks, lifecycle service, feedback helper and
        // most screens depend on tracking.
        trackingManagerProvider =
                DoubleCheck.provider(TrackingManagerFactory.create(applicationProvider, appStatusInfoProvider,
                        appSessionFactory, appConfigProvider, actionUrlManagerProvider,
                        pushManagerProvider, errorReporterProvider));
        presenterManagerProvider =
                DoubleCheck.provider(PresenterRegistryFactory.create(applicationProvider, appConfigProvider));
        kioskModuleProvider =
                DoubleCheck.provider(KioskComponentFactory.create(applicationProvider, appConfigProvider));
        // Left unwrapped, unlike the providers around it. The field comment lists everything that
        // shares this factory object.
        contentProvider = ContentFactory.create(applicationProvider);
        kioskEventBusProvider =
                DoubleCheck.provider(TrackingKioskFactory.create(trackingManagerProvider));
        sharedPreferencesProvider =
                DoubleCheck.provider(AppSharedPreferencesFactory.create(applicationProvider));
        // AppComponent is a memoized object built from the app's SharedPreferences provider. It is
        // passed to the kiosk application.
        appComponentProvider =
                DoubleCheck.provider(AppComponentFactory.create(sharedPreferencesProvider));
        serializerProvider =
                DoubleCheck.provider(SerializerFactory.create());
        // PurpleAppMenuManager needs a Serializer, so serializerProvider is assigned just above.
        // MenuManager on the next line is a memoized view of it and is what the user-role manager,
        // the kiosk, presenter and dynamic-content screens receive.
        purpleAppMenuManagerProvider =
                DoubleCheck.provider(MenuComponentFactory.create(applicationProvider, resourceManagerProvider,
                        appConfigProvider, trackingManagerProvider, serializerProvider,
                        errorReporterProvider));
        menuManagerProvider =
                DoubleCheck.provider(MenuFactory.create(purpleAppMenuManagerProvider));
        bookmarkDatabaseProvider =
                DoubleCheck.provider(BookmarkDatabaseFactory.create(applicationProvider));
        // Bookmark storage is wired in three steps: the database, then the implementation over the
        // database and tracking, then BookmarkManager as a memoized view of that implementation.
        // The presenter component takes the implementation; the fragments and dialogs take
        // BookmarkManager.
        bookmarkManagerImplProvider =
                DoubleCheck.provider(BookmarkRepositoryFactory.create(applicationProvider, bookmarkDatabaseProvider,
                        trackingManagerProvider));
        bookmarkManagerProvider =
                DoubleCheck.provider(BookmarkActionFactory.create(bookmarkManagerImplProvider));
        actionUrlDelegateProvider =
                DoubleCheck.provider(ActionUrlDelegateFactory.create());
        // User roles need the menu manager, so this must follow menuManagerProvider.
        // accountStoreFactory then adapts the user-role manager without memoizing.
        userRoleManagerProvider =
                DoubleCheck.provider(UserRoleManagerFactory.create(persistentDataServiceProvider, menuManagerProvider));
        accountStoreFactory =
                PresenterSettingsFactory.create(userRoleManagerProvider);
        // Plain factory that produces AppConfig2 from the shared config on each get(). It is the
        // same conversion getAppConfig performs.
        appConfigFactory =
                AppConfig2Factory.create(appConfigProvider);
        appLifecycleServiceProvider =
                DoubleCheck.provider(DefaultAppLifecycleServiceFactory.create(applicationProvider, trackingManagerProvider));
        // Unwrapped factory over the lifecycle service. It is passed to the kiosk application, the
        // download notifier and the rating manager, and is given to the application as its event
        // bus.
        appTrackerFactory = AppTrackerFactory.create(appLifecycleServiceProvider);
        // KioskApplication is the widest node in the graph, taking eighteen providers, so every
        // one of them must be assigned above this line. The kiosk manager, store manager, feedback
        // helper and each activity injected below read this single instance.
        kioskApplicationProvider =
                DoubleCheck.provider(KioskApplicationFactory.create(kioskModuleProvider, contentProvider,
                        kioskEventBusProvider, pushManagerProvider, actionUrlManagerProvider,
                        appComponentProvider, appSessionFactory, menuManagerProvider,
                        bookmarkManagerProvider, appStatusInfoProvider, appFactory,
                        actionUrlDelegateProvider, appDependencyFactory, accountStoreFactory,
                        errorReporterProvider, connectivityMonitorProvider, appConfigFactory,
                        appTrackerFactory));
        // The app status API is another service built from the shared Retrofit. The status manager
        // combines it with the config, connectivity and persisted data.
        appStatusApiProvider =
                DoubleCheck.provider(AppStatusApiFactory.create(retrofitProvider));
        appStatusManagerProvider =
                DoubleCheck.provider(AppStatusManagerFactory.create(applicationProvider, appConfigProvider, connectivityMonitorProvider, persistentDataServiceProvider, appStatusApiProvider));
        // The download notifier reuses the unscoped content factory and appTrackerFactory, so both
        // must already be assigned.
        downloadNotifierProvider =
                DoubleCheck.provider(DownloadNotifierFactory.create(applicationProvider, contentProvider, appTrackerFactory));
        // Provides the FeedbackEmailHelper, built from the application, font manager, appFactory,
        // kiosk application, presenter manager, tracking and error reporting. The action URL
        // handler on the next line consumes it.
        defaultActionUrlHandlerProvider =
                DoubleCheck.provider(FeedbackEmailHelperFactory.create(applicationProvider, appStatusInfoProvider,
                        appFactory, kioskApplicationProvider, presenterManagerProvider,
                        trackingManagerProvider, errorReporterProvider));
        actionUrlHandlerProvider =
                DoubleCheck.provider(ActionUrlHandlerFactory.create(applicationProvider, actionUrlManagerProvider,
                        appConfigProvider, resourceManagerProvider, defaultActionUrlHandlerProvider));
        pushNotificationHandlerProvider =
                DoubleCheck.provider(PushNotificationHandlerFactory.create(applicationProvider));
        // The initialization manager takes no inputs. The application and the splash activity
        // receive the same instance.
        appInitializationManagerProvider =
                DoubleCheck.provider(AppInitializationManagerFactory.create());
        // The rating manager reads persisted data and the config and takes appTrackerFactory. The
        // application, the kiosk activity and the presenter activity share this one instance.
        ratingManagerProvider =
                DoubleCheck.provider(RatingManager_Factory.create(persistentDataServiceProvider,
                        appConfigProvider, appTrackerFactory));
        kioskManagerProvider =
                DoubleCheck.provider(KioskManagerFactory.create(kioskApplicationProvider));
        // SharingManager needs kioskManagerProvider, so the kiosk manager is wired immediately
        // before it. The bookmarks fragment receives it.
        sharingManagerProvider =
                DoubleCheck.provider(SharingManagerFactory.create(appConfigFactory, kioskManagerProvider));
        // Copied out for getContentStorage. Its position inside initialize does not matter, as
        // long as it runs during construction, before any injection method can read it.
        application = builder.application;
        // StoreManager is another memoized provider built over the kiosk application. The browser
        // fragment receives it as its kiosk settings.
        storeManagerProvider =
                DoubleCheck.provider(KioskFactory.create(kioskApplicationProvider));
        // The navigator comes last; only the kiosk and presenter activities receive it.
        appNavigatorProvider =
                DoubleCheck.provider(AppNavigatorFactory.create(applicationProvider, appConfigProvider));
    }

    /**
     * Each accessor returns a memoized instance, creating it on the first call; repeated calls
     * return the same object.
     */
    @Override
    public AppConfig appConfigurationManager() {
        return appConfigProvider.get();
    }

    @Override
    public TrackingManager trackingManager() {
        return trackingManagerProvider.get();
    }

    @Override
    public PresenterManager presenterManager() {
        return presenterManagerProvider.get();
    }

    @Override
    public KioskApplication kioskContext() {
        return kioskApplicationProvider.get();
    }

    /**
     * Unlike the other application-level inject methods, this one returns the instance it was
     * given, so callers can chain on it.
     */
    @Override
    public PurpleApplication inject(PurpleApplication purpleApplication) {
        return injectPurpleApplication(purpleApplication);
    }

    /**
     * The FCM service and the install receiver are filled in place; nothing is returned.
     */
    @Override
    public void inject(FcmIntentService fcmIntentService) {
        injectFcmService(fcmIntentService);
    }

    @Override
    public void inject(InstallReceiver installReceiver) {
        injectInstallReceiverMembers(installReceiver);
    }

    /**
     * Each call returns a new builder, and so a new activity component; as an inner class it links
     * that component to this component's singletons.
     */
    @Override
    public PurpleActivityComponent.Builder activityComponentBuilder() {
        return new ActivityComponentBuilder();
    }

    /**
     * Fills the Application's members from this component's scope and returns the same object.
     */
    private PurpleApplication injectPurpleApplication(PurpleApplication instance) {
        // These first eight calls pass providers or unwrapped factories rather than values, so
        // this method calls no get() on them.
        PurpleApplicationInjector.injectAppConfig(instance, appConfigProvider);
        PurpleApplicationInjector.injectApp(instance, appFactory);
        PurpleApplicationInjector.injectAppStatus(instance, appStatusManagerProvider);
        PurpleApplicationInjector.injectStatusHelper(instance, resourceManagerProvider);
        PurpleApplicationInjector.injectPresenterManager(instance, presenterManagerProvider);
        PurpleApplicationInjector.injectActionUrlDelegate(instance, actionUrlDelegateProvider);
        PurpleApplicationInjector.injectPushManager(instance, pushManagerProvider);
        PurpleApplicationInjector.injectEventBus(instance, appTrackerFactory);
        // From here on get() is called. Injecting the application therefore creates the kiosk
        // application, download notifier, action URL handler, push notification handler,
        // initialization manager, rating manager and push config if none of them exists yet.
        PurpleApplicationInjector.injectKioskContext(instance, kioskApplicationProvider.get());
        PurpleApplicationInjector.injectDownloadNotifier(instance, downloadNotifierProvider.get());
        PurpleApplicationInjector.injectDefaultActionUrlHandler(instance, actionUrlHandlerProvider.get());
        PurpleApplicationInjector.injectPushRegistrar(instance, pushNotificationHandlerProvider.get());
        PurpleApplicationInjector.injectInitializationManager(instance, appInitializationManagerProvider.get());
        PurpleApplicationInjector.injectRatingManager(instance, ratingManagerProvider.get());
        PurpleApplicationInjector.injectPushHandler(instance, pushConfigProvider.get());
        return instance;
    }

    /**
     * The FCM service receives the concrete FcmPushManager singleton, the same instance that
     * PushManager is built from.
     */
    private FcmIntentService injectFcmService(FcmIntentService instance) {
        FcmIntentServiceInjector.injectPushManager(instance, fcmPushManagerProvider.get());
        return instance;
    }

    /**
     * The install receiver needs only the shared tracking manager.
     */
    private InstallReceiver injectInstallReceiverMembers(InstallReceiver instance) {
        InstallReceiverMembersInjector.injectTracker(instance, trackingManagerProvider.get());
        return instance;
    }


    /**
     * Static because it is used before any component exists; it holds the one required input.
     */
    private static final class AppComponentBuilder implements PurpleApplicationComponent.Builder {

        private Application application;

        @Override
        public PurpleApplicationComponent.Builder bindApplication(Application application) {
            return setApplication(application);
        }

        @Override
        public PurpleApplicationComponent build() {
            // Enforces the Application binding: a build without it throws IllegalStateException
            // naming the Application class, rather than handing the constructor a null value.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new DaggerPurpleAppComponent(this);
        }

        /**
         * checkNotNull rejects null at once with NullPointerException. A second call replaces the
         * earlier value.
         */
        public AppComponentBuilder setApplication(Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }
    }

    /**
     * An inner class rather than a static one, so the components it builds can reach this app
     * component's fields. One builder is made per call of activityComponentBuilder.
     */
    private final class ActivityComponentBuilder implements PurpleActivityComponent.Builder {

        private Activity activity;

        @Override
        public PurpleActivityComponent.Builder activity(Activity activity) {
            return setActivity(activity);
        }

        @Override
        public PurpleActivityComponent build() {
            // Building without an Activity throws IllegalStateException, and setActivity rejects
            // null with NullPointerException.
            if (activity == null) {
                throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
            }
            return new ActivityComponentImpl(this);
        }

        public ActivityComponentBuilder setActivity(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }
    }

    /**
     * Activity-level component. It adds five view-model factories and inject methods for
     * activities, dialogs, fragments and preferences. It is also the parent of the kiosk,
     * presenter, composer-connect and connect-fragment components, which copy its five factories
     * into their own view-model maps.
     */
    private final class ActivityComponentImpl implements PurpleActivityComponent {

        /**
         * Factories for the five view models shared by every screen under this component. Each
         * wraps parent providers and is assigned once in initialize.
         */
        private DeleteContentProgressDialogViewModelFactory deleteContentViewModelFactory;
        private MoveContentProgressDialogViewModelFactory moveContentViewModelFactory;
        private BookmarksViewModelFactory bookmarksViewModelFactory;
        private AppMenuFragmentViewModelFactory appMenuViewModelFactory;
        private HtmlOnboardingFragmentViewModelFactory htmlOnboardingViewModelFactory;

        /**
         * Reads only parent fields, so the parent must be fully initialized first. That holds
         * because activity components are only built from an existing parent.
         */
        @SuppressWarnings("unchecked")
        private void initialize(ActivityComponentBuilder builder) {
            // The delete-content and move-content models both use the unscoped content factory;
            // the move-content model also needs the kiosk manager.
            deleteContentViewModelFactory =
                    DeleteContentProgressDialogViewModelFactory.create(DaggerPurpleAppComponent.this.contentProvider);
            moveContentViewModelFactory = MoveContentProgressDialogViewModelFactory.create(DaggerPurpleAppComponent.this.contentProvider,
                    DaggerPurpleAppComponent.this.kioskManagerProvider);
            bookmarksViewModelFactory =
                    BookmarksViewModelFactory.create(DaggerPurpleAppComponent.this.bookmarkManagerProvider,
                            DaggerPurpleAppComponent.this.kioskManagerProvider);
            // The raw cast passes the menu-manager provider where the factory's parameter type
            // differs. The onboarding factory below does the same with appConfigFactory.
            appMenuViewModelFactory =
                    AppMenuFragmentViewModelFactory.create((Provider) DaggerPurpleAppComponent.this.purpleAppMenuManagerProvider,
                            DaggerPurpleAppComponent.this.appConfigProvider,
                            DaggerPurpleAppComponent.this.trackingManagerProvider);
            htmlOnboardingViewModelFactory =
                    HtmlOnboardingFragmentViewModelFactory.create(DaggerPurpleAppComponent.this.persistentDataServiceProvider,
                            DaggerPurpleAppComponent.this.appStatusInfoProvider,
                            (Provider) DaggerPurpleAppComponent.this.appConfigFactory);
        }

        /**
         * Constructed only through ActivityComponentBuilder.build, after the Activity has been
         * checked.
         */
        private ActivityComponentImpl(ActivityComponentBuilder builder) {
            initialize(builder);
        }

        /**
         * Builds a new ImmutableMap on each call, keyed by view-model class. The key decides which
         * factory builds a requested model; for example, asking for BookmarksViewModel runs
         * bookmarksViewModelFactory. Duplicate keys would make ImmutableMap.of throw
         * IllegalArgumentException.
         */
        private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
            return ImmutableMap.of(
                    DeleteContentProgressDialogViewModel.class, (Provider) deleteContentViewModelFactory,
                    MoveContentProgressDialogViewModel.class, (Provider) moveContentViewModelFactory,
                    BookmarksViewModel.class, (Provider) bookmarksViewModelFactory,
                    AppMenuFragmentViewModel.class, (Provider) appMenuViewModelFactory,
                    HtmlOnboardingFragmentViewModel.class, (Provider) htmlOnboardingViewModelFactory);
        }

        /**
         * Not cached: every injection gets a fresh ViewModelFactory over a fresh map, though the
         * factories inside it are this component's shared fields.
         */
        private ViewModelFactory viewModelFactory() {
            return new ViewModelFactory(viewModelMap());
        }

        /**
         * Each inject overload forwards to the injectMembers overload chosen by the argument's
         * declared type.
         */
        @Override
        public void inject(RoutingActivity routingActivity) {
            injectMembers(routingActivity);
        }

        @Override
        public void inject(SplashActivity target) {
            injectMembers(target);
        }

        @Override
        public void inject(AppInfoActivity target) {
            injectMembers(target);
        }

        @Override
        public void inject(InAppBrowserActivity target) {
            injectMembers(target);
        }

        @Override
        public void inject(SettingsActivity target) {
            injectMembers(target);
        }

        @Override
        public void inject(ForceUpdateDialog target) {
            injectMembers(target);
        }

        @Override
        public void inject(AppMenuFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(BookmarksFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(DeleteBookmarkDialogFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(DeleteAllBookmarksDialogFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(DeleteContentDialogFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(DeleteContentProgressDialogFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(DynamicContentFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(MoveContentDialogFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(MoveContentProgressDialogFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(SettingsFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(BrowserFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(OnboardingFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(RatingDialogFragment target) {
            injectMembers(target);
        }

        @Override
        public void inject(DeleteContentPreference target) {
            injectMembers(target);
        }

        @Override
        public void inject(MoveContentPreference target) {
            injectMembers(target);
        }

        @Override
        public void inject(StoragePreference target) {
            injectMembers(target);
        }

        @Override
        public void inject(TrackingPreference target) {
            injectMembers(target);
        }

        @Override
        public void inject(IssueCleanupPreference target) {
            injectMembers(target);
        }

        @Override
        public void inject(IssueCleanupIssueCountPreference target) {
            injectMembers(target);
        }

        @Override
        public PurpleKioskActivityComponent.Builder kioskComponentBuilder() {
            return new KioskComponentBuilder();
        }

        @Override
        public PurplePresenterActivityComponent.Builder presenterComponentBuilder() {
            return new PresenterComponentBuilder();
        }

        @Override
        public ComposerConnectActivityComponent.Builder composerConnectActivityComponentBuilder() {
            return new ComposerConnectComponentBuilderImpl();
        }

        @Override
        public ConnectFragmentComponent.Builder connectFragmentComponentBuilder() {
            return new ConnectFragmentComponentBuilder();
        }

        /**
         * The routing activity gets tracking and the kiosk application, the latter as its kiosk
         * manager.
         */
        private RoutingActivity injectMembers(RoutingActivity instance) {
            RoutingActivityMembersInjector.injectTracker(instance, trackingManagerProvider.get());
            RoutingActivityMembersInjector.injectKioskManager(instance, kioskApplicationProvider.get());
            return instance;
        }

        /**
         * For each activity in this file, the six base-activity members are set first and the
         * subclass's own members last. Each get() creates its singleton on first use.
         */
        private SplashActivity injectMembers(SplashActivity instance) {
            PurpleBaseActivityInjector.injectStatusManager(instance, appStatusManagerProvider.get());
            PurpleBaseActivityInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            PurpleBaseActivityInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
            PurpleBaseActivityInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleBaseActivityInjector.injectStatusHelper(instance, resourceManagerProvider.get());
            PurpleBaseActivityInjector.injectKioskContext(instance, kioskApplicationProvider.get());
            SplashActivityInjector.injectInitializationManager(instance, appInitializationManagerProvider.get());
            return instance;
        }

        /**
         * Same six base members, then the presenter manager for the info screen.
         */
        private AppInfoActivity injectMembers(AppInfoActivity instance) {
            PurpleBaseActivityInjector.injectStatusManager(instance, appStatusManagerProvider.get());
            PurpleBaseActivityInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            PurpleBaseActivityInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
            PurpleBaseActivityInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleBaseActivityInjector.injectStatusHelper(instance, resourceManagerProvider.get());
            PurpleBaseActivityInjector.injectKioskContext(instance, kioskApplicationProvider.get());
            AppInfoActivityMembersInjector.injectPresenter(instance, presenterManagerProvider.get());
            return instance;
        }

        private InAppBrowserActivity injectMembers(InAppBrowserActivity instance) {
            PurpleBaseActivityInjector.injectStatusManager(instance, appStatusManagerProvider.get());
            PurpleBaseActivityInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            PurpleBaseActivityInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
            PurpleBaseActivityInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleBaseActivityInjector.injectStatusHelper(instance, resourceManagerProvider.get());
            PurpleBaseActivityInjector.injectKioskContext(instance, kioskApplicationProvider.get());
            InAppBrowserActivityMembersInjector.injectAppStatus(instance, actionUrlDelegateProvider.get());
            return instance;
        }

        private SettingsActivity injectMembers(SettingsActivity instance) {
            PurpleBaseActivityInjector.injectStatusManager(instance, appStatusManagerProvider.get());
            PurpleBaseActivityInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            PurpleBaseActivityInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
            PurpleBaseActivityInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleBaseActivityInjector.injectStatusHelper(instance, resourceManagerProvider.get());
            PurpleBaseActivityInjector.injectKioskContext(instance, kioskApplicationProvider.get());
            return instance;
        }

        /**
         * Dialogs first receive a fresh view-model factory through the base dialog injector, then
         * their own members.
         */
        private ForceUpdateDialog injectMembers(ForceUpdateDialog instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            ForceUpdateDialog_MembersInjector.injectStatusManager(instance, appStatusManagerProvider.get());
            ForceUpdateDialog_MembersInjector.injectAppConfig(instance, appConfigProvider.get());
            return instance;
        }

        /**
         * Base fragment members come first (tracking and a view-model factory), then the menu
         * fragment's own status handler and action URL manager.
         */
        private AppMenuFragment injectMembers(AppMenuFragment instance) {
            PurpleAppBaseFragmentInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleAppBaseFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            AppMenuFragment_MembersInjector.injectStatusHandler(instance, resourceManagerProvider.get());
            AppMenuFragment_MembersInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            return instance;
        }

        private BookmarksFragment injectMembers(BookmarksFragment instance) {
            PurpleAppBaseFragmentInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleAppBaseFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            BookmarkFragmentMembersInjector.injectMenu(instance, purpleAppMenuManagerProvider.get());
            BookmarkFragmentMembersInjector.injectStorytelling(instance, sharingManagerProvider.get());
            // The config here is an AppConfig2 derived by getAppConfig at injection time, not a
            // memoized field.
            BookmarkFragmentMembersInjector.injectConfig(instance, getAppConfig());
            return instance;
        }

        private DeleteBookmarkDialogFragment injectMembers(DeleteBookmarkDialogFragment instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            DeleteBookmarkDialogFragmentMembersInjector.injectBookmarkManager(instance, bookmarkManagerProvider.get());
            return instance;
        }

        private DeleteAllBookmarksDialogFragment injectMembers(DeleteAllBookmarksDialogFragment instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            DeleteAllBookmarksDialogFragmentMembersInjector.injectBookmarkManager(instance, bookmarkManagerProvider.get());
            return instance;
        }

        private DeleteContentDialogFragment injectMembers(DeleteContentDialogFragment instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            return instance;
        }

        /**
         * viewModelFactory is called twice, so the base dialog field and the subclass field
         * receive two distinct ViewModelFactory objects over equal maps. The move-content progress
         * dialog below works the same way.
         */
        private DeleteContentProgressDialogFragment injectMembers(DeleteContentProgressDialogFragment instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            DeleteContentFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
            return instance;
        }

        /**
         * Dynamic content takes the MenuManager view, while the bookmarks fragment takes the
         * concrete PurpleAppMenuManager.
         */
        private DynamicContentFragment injectMembers(DynamicContentFragment instance) {
            PurpleAppBaseFragmentInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleAppBaseFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            DynamicContentFragmentMembersInjector.injectMenu(instance, menuManagerProvider.get());
            return instance;
        }

        private MoveContentDialogFragment injectMembers(MoveContentDialogFragment instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            return instance;
        }

        private MoveContentProgressDialogFragment injectMembers(MoveContentProgressDialogFragment instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            MoveContentFragmentMembersInjector.injectViewModelFactory(instance, viewModelFactory());
            return instance;
        }

        /**
         * SettingsFragment is not given a view-model factory. Its content manager comes from
         * getContentStorage, resolved again for this injection.
         */
        private SettingsFragment injectMembers(SettingsFragment instance) {
            SettingsPreferenceInjector.injectContentManager(instance, DaggerPurpleAppComponent.this.getContentStorage());
            SettingsPreferenceInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            SettingsPreferenceInjector.injectConfig(instance, appConfigProvider.get());
            SettingsPreferenceInjector.injectKioskManager(instance, kioskApplicationProvider.get());
            return instance;
        }

        /**
         * The browser fragment draws on seven parent objects; the kiosk application, store manager
         * and kiosk manager come from three separate providers.
         */
        private BrowserFragment injectMembers(BrowserFragment instance) {
            PurpleAppBaseFragmentInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleAppBaseFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            BrowserFragmentMembersInjector.injectAppSettings(instance, DaggerPurpleAppComponent.this.getTrackingConfig());
            BrowserFragmentMembersInjector.injectKioskContext(instance, kioskApplicationProvider.get());
            BrowserFragmentMembersInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            BrowserFragmentMembersInjector.injectKioskSettings(instance, storeManagerProvider.get());
            BrowserFragmentMembersInjector.injectKioskManager(instance, kioskManagerProvider.get());
            BrowserFragmentMembersInjector.injectConnectivityMonitor(instance, connectivityMonitorProvider.get());
            return instance;
        }

        /**
         * The metadata manager reaches this fragment through getTrackingConfig, which is called
         * once per injection.
         */
        private OnboardingFragment injectMembers(OnboardingFragment instance) {
            PurpleAppBaseFragmentInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            PurpleAppBaseFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            OnboardingMembersInjector.injectKioskService(instance, kioskApplicationProvider.get());
            OnboardingMembersInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            OnboardingMembersInjector.injectUrlActionSettings(instance, getTrackingConfig());
            return instance;
        }

        private RatingDialogFragment injectMembers(RatingDialogFragment instance) {
            BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
            RatingDialogFragment_MembersInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
            RatingDialogFragment_MembersInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
            return instance;
        }

        /**
         * Preferences receive no view-model factory. Both content preferences get a ContentManager
         * from getContentStorage.
         */
        private DeleteContentPreference injectMembers(DeleteContentPreference instance) {
            DeleteContentPreferenceMembersInjector.injectContentManager(instance, DaggerPurpleAppComponent.this.getContentStorage());
            return instance;
        }

        private MoveContentPreference injectMembers(MoveContentPreference instance) {
            MoveContentPreferenceMembersInjector.injectContentManager(instance, DaggerPurpleAppComponent.this.getContentStorage());
            return instance;
        }

        /**
         * The storage preference gets the settings manager in two forms: directly from
         * getAppPaths, and wrapped in a new SettingsManagerDataStore by settingsHelper.
         */
        private StoragePreference injectMembers(StoragePreference instance) {
            StoragePreferenceInjector.injectSettingsManager(instance, DaggerPurpleAppComponent.this.getAppPaths());
            StoragePreferenceInjector.injectPreferenceHelper(instance, settingsHelper());
            StoragePreferenceInjector.injectContentService(instance, DaggerPurpleAppComponent.this.getContentStorage());
            StoragePreferenceInjector.injectKioskManager(instance, kioskManagerProvider.get());
            return instance;
        }

        private TrackingPreference injectMembers(TrackingPreference instance) {
            TrackingPreferenceInjector.injectPreferenceHelper(instance, settingsHelper());
            TrackingPreferenceInjector.injectTrackingManager(instance, trackingManagerProvider.get());
            return instance;
        }

        /**
         * The issue-cleanup preferences receive the data store under the name issue cleanup
         * manager, plus the kiosk application as their issue tracker.
         */
        private IssueCleanupPreference injectMembers(IssueCleanupPreference instance) {
            IssueCleanupPreferenceMembersInjector.injectIssueCleanupManager(instance, settingsHelper());
            IssueCleanupPreferenceMembersInjector.injectKioskIssueTracker(instance, kioskApplicationProvider.get());
            return instance;
        }

        private IssueCleanupIssueCountPreference injectMembers(IssueCleanupIssueCountPreference instance) {
            IssueCleanupIssueCountPreferenceMembersInjector.injectIssueCleanupManager(instance, settingsHelper());
            IssueCleanupIssueCountPreferenceMembersInjector.injectKioskIssueTracker(instance, kioskApplicationProvider.get());
            return instance;
        }

        /**
         * Each call wraps a newly obtained SettingsManager in a new data store, so no two
         * preferences share one store.
         */
        private SettingsManagerDataStore settingsHelper() {
            return new SettingsManagerDataStore(getAppPaths());
        }

        /**
         * Kiosk child builder; build has no precondition to check.
         */
        private final class KioskComponentBuilder implements PurpleKioskActivityComponent.Builder {

            @Override
            public PurpleKioskActivityComponent.Builder purpleAppKioskModule(PurpleAppKioskModule purpleAppKioskModule) {
                return setPurpleAppKioskModule(purpleAppKioskModule);
            }

            @Override
            public PurpleKioskActivityComponent build() {
                return new KioskComponentImpl(this);
            }

            public KioskComponentBuilder setPurpleAppKioskModule(PurpleAppKioskModule purpleAppKioskModule) {
                return this;
            }
        }

        /**
         * Holds no state of its own and reads every member from the activity and app components.
         */
        private final class KioskComponentImpl implements PurpleKioskActivityComponent {

            private KioskComponentImpl(KioskComponentBuilder builder) {
            }

            @Override
            public void inject(PurpleKioskActivity purpleKioskActivity) {
                injectMembers(purpleKioskActivity);
            }

            /**
             * The kiosk activity gets the base-activity members, then the menu-activity trio of
             * menu, rating and navigator, then its own members, including persisted data.
             */
            private PurpleKioskActivity injectMembers(PurpleKioskActivity instance) {
                PurpleBaseActivityInjector.injectStatusManager(instance, appStatusManagerProvider.get());
                PurpleBaseActivityInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
                PurpleBaseActivityInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
                PurpleBaseActivityInjector.injectTrackingManager(instance, trackingManagerProvider.get());
                PurpleBaseActivityInjector.injectStatusHelper(instance, resourceManagerProvider.get());
                PurpleBaseActivityInjector.injectKioskContext(instance, kioskApplicationProvider.get());
                PurpleAppMenuBaseActivityInjector.injectMenuManager(instance, menuManagerProvider.get());
                PurpleAppMenuBaseActivityInjector.injectRatingManager(instance, ratingManagerProvider.get());
                PurpleAppMenuBaseActivityInjector.injectNavigator(instance, appNavigatorProvider.get());
                KioskActivityMembersInjector.injectBookmarks(instance, actionUrlDelegateProvider.get());
                KioskActivityMembersInjector.injectPersistentDataService(instance, persistentDataServiceProvider.get());
                return instance;
            }
        }

        /**
         * Presenter child builder. The module is required and is handed to the component, which
         * keeps it for building the scope and the dependencies.
         */
        private final class PresenterComponentBuilder implements PurplePresenterActivityComponent.Builder {

            private PurplePresenterModule purplePresenterModule;

            @Override
            public PurplePresenterActivityComponent.Builder purplePresenterModule(PurplePresenterModule purplePresenterModule) {
                return setPurplePresenterModule(purplePresenterModule);
            }

            @Override
            public PurplePresenterActivityComponent build() {
                // Throws IllegalStateException if no module was set; passing null to the setter
                // already throws NullPointerException there.
                if (purplePresenterModule == null) {
                    throw new IllegalStateException(PurplePresenterModule.class.getCanonicalName() + " must be set");
                }
                return new PresenterComponentImpl(this);
            }

            public PresenterComponentBuilder setPurplePresenterModule(PurplePresenterModule purplePresenterModule) {
                this.purplePresenterModule = Preconditions.checkNotNull(purplePresenterModule);
                return this;
            }
        }

        /**
         * Keeps the supplied module and builds presenter objects from it on demand. Nothing here
         * is memoized, so each injection calls the module's provide methods again.
         */
        private final class PresenterComponentImpl implements PurplePresenterActivityComponent {

            private PurplePresenterModule purplePresenterModule;

            @SuppressWarnings("unchecked")
            private void initialize(PresenterComponentBuilder builder) {
                this.purplePresenterModule = builder.purplePresenterModule;
            }

            private PresenterComponentImpl(PresenterComponentBuilder builder) {
                initialize(builder);
            }

            /**
             * Obtains the presenter scope through the module, together with the shared tracking
             * manager.
             */
            private PresenterScope presenterScope() {
                return PresenterScopeFactory.proxyProvide(purplePresenterModule, trackingManagerProvider.get());
            }

            /**
             * Gathers nine inputs, building the scope first through presenterScope. This is the
             * only call of bookmarkManagerImplProvider.get() in the graph.
             */
            private PresenterDependencies presenterComponent() {
                return PresenterModuleFactory.proxyProvide(purplePresenterModule, menuManagerProvider.get(), actionUrlManagerProvider.get(), appConfigProvider.get(), presenterScope(), bookmarkManagerImplProvider.get(), presenterManagerProvider.get(), kioskApplicationProvider.get(), getTrackingConfig());
            }

            @Override
            public void inject(PurplePresenterActivity purplePresenterActivity) {
                injectMembers(purplePresenterActivity);
            }

            private PurplePresenterActivity injectMembers(PurplePresenterActivity instance) {
                PurpleBaseActivityInjector.injectStatusManager(instance, appStatusManagerProvider.get());
                PurpleBaseActivityInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
                PurpleBaseActivityInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
                PurpleBaseActivityInjector.injectTrackingManager(instance, trackingManagerProvider.get());
                PurpleBaseActivityInjector.injectStatusHelper(instance, resourceManagerProvider.get());
                PurpleBaseActivityInjector.injectKioskContext(instance, kioskApplicationProvider.get());
                PurpleAppMenuBaseActivityInjector.injectMenuManager(instance, menuManagerProvider.get());
                PurpleAppMenuBaseActivityInjector.injectRatingManager(instance, ratingManagerProvider.get());
                PurpleAppMenuBaseActivityInjector.injectNavigator(instance, appNavigatorProvider.get());
                // The presenter dependency bundle is built during injection, so any of its inputs
                // that does not yet exist is created here.
                PurplePresenterActivityInjector.injectPresenter(instance, presenterComponent());
                PurplePresenterActivityInjector.injectPresenterManager(instance, presenterManagerProvider.get());
                PurplePresenterActivityInjector.injectActionUrlDelegate(instance, actionUrlDelegateProvider.get());
                return instance;
            }
        }

        /**
         * Composer-connect child builder. Unlike its siblings, it treats the module as optional.
         */
        private final class ComposerConnectComponentBuilderImpl implements ComposerConnectActivityComponent.Builder {

            private ComposerConnectActivityModule composerConnectActivityModule;

            @Override
            public ComposerConnectActivityComponent.Builder module(ComposerConnectActivityModule composerConnectActivityModule) {
                return setComposerConnectActivityModule(composerConnectActivityModule);
            }

            @Override
            public ComposerConnectActivityComponent build() {
                // If no module was set, build creates a default module and stores it in this
                // builder, so a later build from the same builder reuses that module.
                if (composerConnectActivityModule == null) {
                    this.composerConnectActivityModule = new ComposerConnectActivityModule();
                }
                return new ComposerConnectComponentImpl(this);
            }

            /**
             * Passing null throws NullPointerException immediately, so the default module is used
             * only when this setter is never called.
             */
            public ComposerConnectComponentBuilderImpl setComposerConnectActivityModule(ComposerConnectActivityModule composerConnectActivityModule) {
                this.composerConnectActivityModule = Preconditions.checkNotNull(composerConnectActivityModule);
                return this;
            }
        }

        /**
         * Component for the composer-connect screens. Its DoubleCheck providers are memoized per
         * instance of this component, not app-wide, so each new component gets its own discovery
         * manager, HTTP client and Retrofit builder.
         */
        private final class ComposerConnectComponentImpl implements ComposerConnectActivityComponent {

            private Provider<ComposerDiscoveryManager> composerDiscoveryManagerProvider;

            private Provider<ComposerConnectFragmentViewModel> composerConnectFragmentViewModelProvider;

            private ConnectivityLiveDataFactory connectivityLiveDataFactory;

            private ComposerConnectActivityViewModelFactory composerConnectActivityViewModelFactory;

            private Provider<OkHttpClient> okHttpClientProvider;

            private Provider<Retrofit.Builder> retrofitBuilderProvider;

            /**
             * Order matters here as in the parent: connectivity live data comes before the
             * activity view-model factory, and the client comes before the Retrofit builder, which
             * comes before the fragment view model, because each create captures the provider
             * passed to it.
             */
            private void initialize(ComposerConnectComponentBuilderImpl builder) {
                connectivityLiveDataFactory = ConnectivityLiveDataFactory.create(DaggerPurpleAppComponent.this.connectivityMonitorProvider);
                // Discovery uses the app-wide application provider but is memoized only within
                // this component.
                composerDiscoveryManagerProvider = DoubleCheck.provider(ComposerDiscoveryManagerFactory.create(DaggerPurpleAppComponent.this.applicationProvider));
                composerConnectActivityViewModelFactory = ComposerConnectActivityViewModelFactory.create(connectivityLiveDataFactory, composerDiscoveryManagerProvider);
                // This OkHttpClient comes from the composer module and is separate from the
                // app-wide httpClientProvider.
                okHttpClientProvider = DoubleCheck.provider(ComposerConnectActivityModuleProvideOkHttpClientFactory.create(builder.composerConnectActivityModule));
                retrofitBuilderProvider = DoubleCheck.provider(ComposerConnectActivityModuleProvideRetrofitBuilderFactory.create(builder.composerConnectActivityModule, okHttpClientProvider));
                // The fragment view model is itself memoized, so every lookup through this
                // component's maps returns the same model object.
                composerConnectFragmentViewModelProvider = DoubleCheck.provider(ComposerConnectViewModelFactory.create(retrofitBuilderProvider));
            }

            @SuppressWarnings("unchecked")
            private ComposerConnectComponentImpl(ComposerConnectComponentBuilderImpl builder) {
                initialize(builder);
            }

            /**
             * Merges the five activity-level entries with two composer entries, giving 5 + 2 = 7,
             * which matches the expected size. Keys must be distinct, or build throws
             * IllegalArgumentException.
             */
            private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
                return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>builderWithExpectedSize(7)
                        .put(DeleteContentProgressDialogViewModel.class, (Provider) deleteContentViewModelFactory)
                        .put(MoveContentProgressDialogViewModel.class, (Provider) moveContentViewModelFactory)
                        .put(BookmarksViewModel.class, (Provider) bookmarksViewModelFactory)
                        .put(AppMenuFragmentViewModel.class, (Provider) appMenuViewModelFactory)
                        .put(HtmlOnboardingFragmentViewModel.class, (Provider) htmlOnboardingViewModelFactory)
                        .put(ComposerConnectActivityViewModel.class, (Provider) composerConnectActivityViewModelFactory)
                        .put(ComposerConnectFragmentViewModel.class, (Provider) composerConnectFragmentViewModelProvider)
                        .build();
            }

            /**
             * A fresh factory on each call, whose map can also resolve the two composer view
             * models.
             */
            private ViewModelFactory viewModelFactory() {
                return new ViewModelFactory(viewModelMap());
            }

            @Override
            public void inject(ComposerConnectActivity composerConnectActivity) {
                injectMembers(composerConnectActivity);
            }

            @Override
            public void inject(ComposerConnectFragment composerConnectFragment) {
                injectMembers(composerConnectFragment);
            }

            /**
             * The composer activity gets the base members, then a content manager from
             * getContentStorage and a view-model factory whose map includes the composer models.
             */
            private ComposerConnectActivity injectMembers(ComposerConnectActivity instance) {
                PurpleBaseActivityInjector.injectStatusManager(instance, appStatusManagerProvider.get());
                PurpleBaseActivityInjector.injectActionUrlManager(instance, actionUrlManagerProvider.get());
                PurpleBaseActivityInjector.injectAppConfigurationManager(instance, appConfigProvider.get());
                PurpleBaseActivityInjector.injectTrackingManager(instance, trackingManagerProvider.get());
                PurpleBaseActivityInjector.injectStatusHelper(instance, resourceManagerProvider.get());
                PurpleBaseActivityInjector.injectKioskContext(instance, kioskApplicationProvider.get());
                ComposerConnectActivityMembersInjector.injectContentManager(instance, DaggerPurpleAppComponent.this.getContentStorage());
                ComposerConnectActivityMembersInjector.injectViewModelFactory(instance, viewModelFactory());
                return instance;
            }

            /**
             * The fragment's view-model factory belongs to this component rather than the activity
             * component, so it can resolve ComposerConnectFragmentViewModel.
             */
            private ComposerConnectFragment injectMembers(ComposerConnectFragment instance) {
                PurpleAppBaseFragmentInjector.injectTrackingManager(instance, trackingManagerProvider.get());
                PurpleAppBaseFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
                ComposerConnectFragmentMembersInjector.injectField(instance, DaggerPurpleAppComponent.this.getTrackingConfig());
                return instance;
            }
        }

        /**
         * Connect-fragment builder. A ContentPackage is required and becomes a bound instance of
         * the child component.
         */
        private final class ConnectFragmentComponentBuilder implements ConnectFragmentComponent.Builder {

            private ContentPackage contentPackage;

            @Override
            public ConnectFragmentComponent.Builder contentPackage(ContentPackage contentPackage) {
                return setContentPackage(contentPackage);
            }

            @Override
            public ConnectFragmentComponent build() {
                // Building without a package throws IllegalStateException; the setter rejects null
                // with NullPointerException.
                if (contentPackage == null) {
                    throw new IllegalStateException(ContentPackage.class.getCanonicalName() + " must be set");
                }
                return new ConnectFragmentComponentImpl(this);
            }

            public ConnectFragmentComponentBuilder setContentPackage(ContentPackage contentPackage) {
                this.contentPackage = Preconditions.checkNotNull(contentPackage);
                return this;
            }
        }

        /**
         * Scopes a single ContentPackage for the download-progress dialog and adds its view model
         * on top of the shared five.
         */
        private final class ConnectFragmentComponentImpl implements ConnectFragmentComponent {

            private Provider<ContentPackage> contentPackageProvider;

            private DownloadProgressViewModelFactory downloadProgressViewModelFactory;

            @SuppressWarnings("unchecked")
            private void initialize(ConnectFragmentComponentBuilder builder) {
                // Wraps the package as a provider that returns that one object, so the
                // download-progress factory can take it alongside the content factory.
                contentPackageProvider = InstanceFactory.create(builder.contentPackage);
                downloadProgressViewModelFactory =
                        DownloadProgressViewModelFactory.create(contentPackageProvider,
                                DaggerPurpleAppComponent.this.contentProvider);
            }

            private ConnectFragmentComponentImpl(ConnectFragmentComponentBuilder builder) {
                initialize(builder);
            }

            /**
             * Five shared entries plus one download entry give 6, matching the expected size. The
             * download-progress model can only be resolved through this component's map.
             */
            private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelMap() {
                return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>builderWithExpectedSize(6)
                        .put(DeleteContentProgressDialogViewModel.class, (Provider) deleteContentViewModelFactory)
                        .put(MoveContentProgressDialogViewModel.class, (Provider) moveContentViewModelFactory)
                        .put(BookmarksViewModel.class, (Provider) bookmarksViewModelFactory)
                        .put(AppMenuFragmentViewModel.class, (Provider) appMenuViewModelFactory)
                        .put(HtmlOnboardingFragmentViewModel.class, (Provider) htmlOnboardingViewModelFactory)
                        .put(DownloadProgressDialogFragmentViewModel.class, (Provider) downloadProgressViewModelFactory)
                        .build();
            }

            private ViewModelFactory viewModelFactory() {
                return new ViewModelFactory(viewModelMap());
            }

            @Override
            public void inject(DownloadProgressDialogFragment downloadProgressDialogFragment) {
                injectMembers(downloadProgressDialogFragment);
            }

            /**
             * Only the base dialog member is set, using the factory whose map includes
             * DownloadProgressDialogFragmentViewModel.
             */
            private DownloadProgressDialogFragment injectMembers(DownloadProgressDialogFragment instance) {
                BaseDialogFragmentInjector.injectViewModelFactory(instance, viewModelFactory());
                return instance;
            }
        }
    }
}
