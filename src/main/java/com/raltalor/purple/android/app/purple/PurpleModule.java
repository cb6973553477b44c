/*
 * Static builder methods that the factory classes in this package call to create or expose app
 * services; the class is abstract and keeps no state. Many methods only return their argument
 * under an interface type, so one concrete object can serve several bindings, for example
 * FcmPushManager as PushManager or AppConfig as AppConfig2. The network path runs from AppConfig
 * to the base HttpUrl and to ApiUrlBuilder, then through the header interceptor into OkHttpClient
 * and Retrofit, from which the push registration and app status APIs are created. The kiosk
 * application is assembled from a KioskModuleProvider and lazily resolved providers, and the kiosk
 * and store managers are read off it.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.AppNavigator;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.purple.bookmarks.migration.AddCreatedDateMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.AddSharingColumnsMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.BookmarkStateMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.CreateBookmarkTableMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.MigrateToRoomMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.RebuildBookmarksAndStatesMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migration.RenamePresenterMigration;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.feedback.FeedbackEmailHelper;
import com.raltalor.purple.android.app.purple.lifecycle.DefaultAppLifecycleService;
import com.raltalor.purple.android.app.purple.errors.PreviewAppErrorReporter;
import com.raltalor.purple.android.app.purple.errors.ReleaseLogger;
import com.raltalor.purple.android.app.purple.kiosk.KioskModuleLoader;
import com.raltalor.purple.android.app.purple.kiosk.KioskModuleProvider;
import com.raltalor.purple.android.app.purple.kiosk.KioskTracker;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.kiosk.ShareIntentProvider;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.presenter.PresenterManagerImpl;
import com.raltalor.purple.android.app.purple.push.DefaultFirebaseService;
import com.raltalor.purple.android.app.purple.push.FcmPushManager;
import com.raltalor.purple.android.app.purple.push.FirebaseService;
import com.raltalor.purple.android.app.purple.push.PushNotificationHandler;
import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.TrackingManagerImpl;
import com.raltalor.purple.android.app.purple.urlresolver.DelegatingUrlResolver;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.network.TaggingSocketFactory;
import com.raltalor.purple.android.commons.network.UserAgentInterceptor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.storytelling.multipageshare.SharingManager;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class PurpleModule {

    /**
     * Settings get their own private SharedPreferences file named app_settings, wrapped in a new
     * SimplePersistentDataService rather than the injected PersistentDataService, so settings
     * values are kept apart from other stored data.
     */
    public static PurpleSettingsManager provideAppSettings(Application application) {
        Resources resources = application.getResources();
        SharedPreferences sharedPreferences = application.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        SimplePersistentDataService persistentDataService = new SimplePersistentDataService(resources, sharedPreferences);
        return new PurpleSettingsManager(application, persistentDataService);
    }

    /**
     * Like the other one-line methods here that return their argument, this only re-types an
     * existing object under an interface. No wrapper or copy is made, and the object lives as long
     * as the binding of its argument keeps it.
     */
    public static FontManager provideAppStatusProvider(ResourceManager status) {
        return status;
    }

    public static MenuManager provideMenu(PurpleAppMenuManager menu) {
        return menu;
    }

    /**
     * Same pass-through: the DeviceInfoProvider object itself is what AppContext consumers
     * receive.
     */
    public static AppContext provideAppContext(DeviceInfoProvider job) {
        return job;
    }

    /**
     * Delegates to AndroidContentManager.getInstance, so whether callers share one content manager
     * is decided there, not in this module.
     */
    public static ContentManager provideContentManager(Application application) {
        return AndroidContentManager.getInstance(application);
    }

    /**
     * The API key, platform, release mode and app version are read from config once, here, and
     * bundled with the AppContext into the builder that provideHeaderInterceptor consumes.
     */
    public static ApiUrlBuilder provideHttpConfig(Application application, AppConfig config, AppContext job) {
        return new ApiUrlBuilder(
                application,
                config.getApiKey(),
                config.getPlatform(),
                config.getReleaseMode(),
                config.getAppVersion(),
                job
        );
    }

    public static AppStatusManager provideAppStatusManager(
            Application application,
            AppConfig config,
            ConnectivityMonitor connectivity,
            PersistentDataService storage,
            AppStatusAPI api
    ) {
        return new AppStatusManager(application, config, connectivity, storage, api);
    }

    public static PresenterManager provideAppPresenter(Application application, AppConfig config) {
        return new PresenterManagerImpl(application, config);
    }

    public static KioskModuleProvider provideKioskComponent(Application application, AppConfig config) {
        return new KioskModuleLoader(application, config);
    }

    /**
     * AnnotationStrategy lets Simple XML honour converter annotations on the mapped classes, and a
     * new Persister is built on each call.
     */
    public static Serializer provideSerializer() {
        AnnotationStrategy strategy = new AnnotationStrategy();
        return new Persister(strategy);
    }

    public static ActionUrlDelegate provideAppComponent() {
        return new ActionUrlDelegateImpl();
    }

    /**
     * Takes built objects rather than providers, so creating the helper first creates each of
     * them, including the KioskApplication.
     */
    public static FeedbackEmailHelper provideFeedbackEmailHelper(
            Application app,
            FontManager status,
            AppContext job,
            KioskApplication kiosk,
            PresenterManager presenter,
            TrackingManager tracking,
            ErrorReporter logger
    ) {
        return new FeedbackEmailHelper(app, status, job, kiosk, presenter, tracking, logger);
    }

    /**
     * Only ReleaseMode.TEST gets a new PreviewAppErrorReporter, one per call. Every other mode,
     * RELEASE included, gets the single shared ReleaseLogger.INSTANCE.
     */
    public static ErrorReporter provideLogger(AppConfig config) {
        if (config.getReleaseMode() == ReleaseMode.TEST) {
            return new PreviewAppErrorReporter();
        } else {
            return ReleaseLogger.INSTANCE;
        }
    }

    /**
     * Bookmark data kept in preferences lives in the private softbookmarks file, separate from
     * app_settings, and provideBookmarkStore wraps whatever SharedPreferences it receives.
     */
    public static SharedPreferences provideBookmarkPreferences(Application application) {
        return application.getSharedPreferences("softbookmarks", Context.MODE_PRIVATE);
    }

    public static AppComponent provideBookmarkStore(SharedPreferences preferences) {
        return new SharedPreferencesBookmarkStore(preferences);
    }

    /**
     * Opens bookmarks.db through Room with seven migrations registered. Room picks which to run
     * from each migration's start and end versions, not from list order. No destructive fallback
     * is set, so the first open of the database fails if a needed version step has no migration.
     * BookmarkStateMigration is a new object on each call, while the others are shared INSTANCE
     * objects.
     */
    public static BookmarkDatabase provideBookmarkDatabase(Application application) {
        return Room.databaseBuilder(
                application,
                BookmarkDatabase.class,
                "bookmarks.db"
        ).addMigrations(
                CreateBookmarkTableMigration.INSTANCE,
                RebuildBookmarksAndStatesMigration.INSTANCE,
                new BookmarkStateMigration(),
                RenamePresenterMigration.INSTANCE,
                MigrateToRoomMigration.INSTANCE,
                AddCreatedDateMigration.INSTANCE,
                AddSharingColumnsMigration.INSTANCE
        )
                .build();
    }

    public static BookmarkManagerImpl provideBookmarkManagerImpl(Application application, BookmarkDatabase store, TrackingManager tracking) {
        return new BookmarkManagerImpl(application, store, tracking);
    }

    /**
     * Every dependency except the KioskModuleProvider arrives as a Provider and none is called
     * here, so the kiosk module receives handles it can resolve later, and building it does not
     * force the rest of the graph.
     */
    public static KioskApplication provideKioskApplication(
            KioskModuleProvider provider,
            Provider<ContentManager> content,
            Provider<KioskEventBus> kiosk,
            Provider<PushManager> push,
            Provider<ActionUrlManager> url,
            Provider<AppComponent> app,
            Provider<SettingsManager> options,
            Provider<MenuManager> menu,
            Provider<BookmarkManager> menuActions,
            Provider<FontManager> navigation,
            Provider<AppContext> job,
            Provider<ActionUrlDelegate> downloads,
            Provider<MetadataManager> metadata,
            Provider<AccountStore> resources,
            Provider<ErrorReporter> errorReporter,
            Provider<ConnectivityMonitor> connectivity,
            Provider<AppConfig2> config,
            Provider<AppLifecycleService> lifecycle
    ) {
        KioskApplication result = provider.createKioskModule();
        // createKioskModule may return null; in that case no setter or onReady runs, and null is
        // returned as is.
        if (result != null) {
            // All the providers are installed before onReady is called, so every one of them is
            // already set when onReady runs.
            result.setActivityClass(PurpleKioskActivity.class);
            result.setContentManagerProvider(content);
            result.setKioskProvider(kiosk);
            result.setAppProvider(app);
            result.setActionUrlManagerProvider(url);
            result.setPushManagerProvider(push);
            result.setOptionsProvider(options);
            result.setMenuProvider(menu);
            result.setMenuActionProvider(menuActions);
            result.setNavigationProvider(navigation);
            result.setJobProvider(job);
            result.setDownloadProvider(downloads);
            result.setResourceProvider(resources);
            result.setMetadataManagerProvider(metadata);
            result.setErrorReporterProvider(errorReporter);
            result.setConnectivityProvider(connectivity);
            result.setConfigProvider(config);
            result.setAppLifecycleServiceProvider(lifecycle);
            result.onReady();
        }
        return result;
    }

    public static KioskManager provideKioskManager(KioskApplication kiosk) {
        return kiosk.getKioskManager();
    }

    public static StoreManager provideStoreManager(KioskApplication kiosk) {
        return kiosk.getStore();
    }

    /**
     * The KioskEventBus binding is a new KioskTracker built over the TrackingManager, and the
     * KioskApplication gets it lazily through its kiosk provider.
     */
    public static KioskEventBus provideKioskEventBus(TrackingManager tracking) {
        return new KioskTracker(tracking);
    }

    public static AppNavigator provideAppNavigator(Application application, AppConfig config) {
        return new ShareIntentProvider(application, config);
    }

    public static ActionUrlManager provideActionUrlManager(Application application) {
        return new DefaultActionUrlManager(application);
    }

    public static FirebaseService providePushStorage(Application application) {
        return new DefaultFirebaseService(application);
    }

    public static PushManager providePushManager(FcmPushManager firebase) {
        return firebase;
    }

    /**
     * init() runs before the manager is returned, so every consumer, including PushManager through
     * providePushManager, gets an already initialised object; init runs once per call of this
     * method.
     */
    public static FcmPushManager provideFcmPushManager(FirebaseService config, AppConfig app, PushRegistrationAPI push, PersistentDataService storage, MetadataManager data) {
        FcmPushManager out = new FcmPushManager(config, app, push, storage, data);
        out.init();
        return out;
    }

    public static PushNotificationHandler providePushNotifier(Application application) {
        return new PushNotificationHandler(application);
    }

    /**
     * Code asking for AppConfig2 receives the AppConfig object itself, so both types always show
     * the same configuration.
     */
    public static AppConfig2 provideAppConfig(AppConfig config) {
        return config;
    }

    public static AppLifecycleService provideAppTracker(DefaultAppLifecycleService service) {
        return service;
    }

    public static SharingManager provideSharingManager(AppConfig2 app, KioskManager kiosk) {
        return new SharingManager(app, kiosk);
    }

    /**
     * Wraps the ApiUrlBuilder from provideHttpConfig, the only method in this module that consumes
     * that builder.
     */
    public static Interceptor provideHeaderInterceptor(ApiUrlBuilder builder) {
        return new HeaderInterceptor(builder);
    }

    /**
     * Returns an interceptor, not a client: it sets a User-Agent from a fixed app name and version
     * string.
     */
    public static Interceptor provideHttpClient() {
        return UserAgentInterceptor.forAppNameAndVersion("PK Android", "3.17.0");
    }

    public static HttpLoggingInterceptor provideLoggingInterceptor(AppConfig config) {
        HttpLoggingInterceptor out = new HttpLoggingInterceptor();
        // Headers are logged in every build except release builds.
        out.setLevel(config.getReleaseMode() == ReleaseMode.RELEASE
                ? HttpLoggingInterceptor.Level.NONE
                : HttpLoggingInterceptor.Level.HEADERS
        );
        return out;
    }

    /**
     * The TaggingSocketFactory is used for every connection the client opens. Interceptors from
     * the set are added in the set's iteration order, and the logging interceptor goes last, so it
     * logs requests after the others have changed them; a header added by any of them shows up in
     * the log.
     */
    public static OkHttpClient provideOkHttpClient(Set<Interceptor> interceptors, HttpLoggingInterceptor logging) {
        OkHttpClient.Builder out = new OkHttpClient.Builder();
        out.socketFactory(new TaggingSocketFactory());
        for (Interceptor interceptor : interceptors) {
            out.addInterceptor(interceptor);
        }
        out.addInterceptor(logging);
        return out.build();
    }

    /**
     * Gson converts JSON bodies. Retrofit.Builder.baseUrl throws IllegalArgumentException unless
     * the URL path ends in a slash, which provideApiUrl ensures for the URL it builds.
     */
    public static Retrofit provideRetrofit(OkHttpClient client, HttpUrl url) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(url)
                .build();
    }

    /**
     * Like provideAppStatusApi, creates the interface from the given Retrofit, so both APIs use
     * that instance's base URL, client and converter.
     */
    public static PushRegistrationAPI providePushRegistrationApi(Retrofit retrofit) {
        return retrofit.create(PushRegistrationAPI.class);
    }

    public static BookmarkManager provideBookmarkManager(BookmarkManagerImpl repository) {
        return repository;
    }

    public static MetadataManager provideMetadataManager(DelegatingUrlResolver manager) {
        return manager;
    }

    public static SettingsManager provideSettingsManager(PurpleSettingsManager manager) {
        return manager;
    }

    /**
     * HttpUrl.get throws IllegalArgumentException for a malformed URL. Adding an empty path
     * segment leaves a trailing slash: a path of /v1 becomes /v1/, and a path already ending in a
     * slash stays as it is.
     */
    public static HttpUrl provideApiUrl(AppConfig documents) {
        return HttpUrl.get(documents.getBaseUrl2()).newBuilder().addPathSegment("").build();
    }


    public static AppStatusAPI provideAppStatusApi(Retrofit retrofit) {
        return retrofit.create(AppStatusAPI.class);
    }

    /**
     * The arguments swap order on the way in: ConnectivityServiceImpl takes the Application first
     * and the ConnectivityManager second.
     */
    public static ConnectivityMonitor provideConnectivityMonitor(ConnectivityManager manager, Application application) {
        return new ConnectivityServiceImpl(application, manager);
    }

    /**
     * Unlike provideAppSettings, this uses whatever Resources and SharedPreferences are injected,
     * so which preferences file backs it depends on those bindings.
     */
    public static PersistentDataService providePersistentDataService(Resources resources, SharedPreferences preferences) {
        return new SimplePersistentDataService(resources, preferences);
    }

    /**
     * Builds the TrackingManager that provideBookmarkManagerImpl, provideKioskEventBus and
     * provideFeedbackEmailHelper take as an argument, passing its seven dependencies through in
     * the order given.
     */
    public static TrackingManager provideTrackingManager(Application application, FontManager status, SettingsManager settings, AppConfig config, ActionUrlManager url, PushManager push, ErrorReporter logger) {
        return new TrackingManagerImpl(application, status, settings, config, url, push, logger);
    }

    public static AccountStore provideAccountStore(UserRoleManager resources) {
        return resources;
    }
}
