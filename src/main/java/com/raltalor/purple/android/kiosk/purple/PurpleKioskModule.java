/*
 * Supplies the kiosk feature's dependencies as static methods. Many just read an object the
 * KioskApplication already owns or return their argument under an interface type. The rest build
 * infrastructure: the Room database and its migration chain, a reflectively loaded billing
 * strategy, OkHttp clients from an interceptor set, Retrofit instances and the typed APIs they
 * create, and the preference stores. Configuration flows from KioskAppConfig into the base HttpUrl
 * and ApiUrlBuilder, then into interceptors, a client, a Retrofit and an API.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.HeaderInterceptor;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.buzz.BuzzLoader;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.network.TaggingSocketFactory;
import com.raltalor.purple.android.commons.network.UserAgentInterceptor;
import com.raltalor.purple.android.commons.persistence.EncryptedPersistentDataService;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.Migration10To11;
import com.raltalor.purple.android.kiosk.purple.database.Migration11To12;
import com.raltalor.purple.android.kiosk.purple.database.Migration13To14;
import com.raltalor.purple.android.kiosk.purple.database.Migration2To3;
import com.raltalor.purple.android.kiosk.purple.database.Migration3To4;
import com.raltalor.purple.android.kiosk.purple.database.Migration6To7;
import com.raltalor.purple.android.kiosk.purple.database.Migration7To8;
import com.raltalor.purple.android.kiosk.purple.database.Migration8To9;
import com.raltalor.purple.android.kiosk.purple.database.Migration12To13TagsAndCategories;
import com.raltalor.purple.android.kiosk.purple.database.Migration1To10PreForeignKeys;
import com.raltalor.purple.android.kiosk.purple.database.Migration4To5PubDateLong;
import com.raltalor.purple.android.kiosk.purple.database.Migration5To6Indices;
import com.raltalor.purple.android.kiosk.purple.database.Migration9To10ThumbnailDisplayData;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.entitlement.AuthorizationInterceptor;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.PurpleEntitlementManager;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;
import com.raltalor.purple.android.kiosk.purple.service.SearchQueryInterceptor;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import dagger.Lazy;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Declared abstract and holding only static members, so it is never instantiated; callers invoke
 * its methods on the class.
 */
public abstract class PurpleKioskModule {

    /**
     * Used only to record a billing class that could not be loaded before that failure is
     * rethrown.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PurpleKioskModule.class);

    /**
     * This and the following accessor methods create nothing: each returns whatever the matching
     * getter on the application returns, and a null passes through unchanged to the calling
     * factory.
     */
    public static ContentManager provideContentStore(KioskApplication application) {
        return application.getContentManager();
    }

    public static AppComponent provideAppSession(KioskApplication application) {
        return application.getApp();
    }

    public static MenuManager provideMenuController(KioskApplication application) {
        return application.getMenu();
    }

    public static MetadataManager provideAppRouter(KioskApplication application) {
        return application.getMetadataManager();
    }

    public static ActionUrlManager provideActionUrlManager(KioskApplication application) {
        return application.getActionUrlManager();
    }

    /**
     * Returns the application's getMenuAction result, typed as BookmarkManager.
     */
    public static BookmarkManager provideAppEventHandler(KioskApplication application) {
        return application.getMenuAction();
    }

    public static SettingsManager provideAppState(KioskApplication application) {
        return application.getOptions();
    }

    public static ErrorReporter provideAppAnalytics(KioskApplication application) {
        return application.getErrorReporter();
    }

    /**
     * Backed by getNavigation, typed as FontManager.
     */
    public static FontManager provideAppLifecycle(KioskApplication application) {
        return application.getNavigation();
    }

    public static AccountStore provideAppStorage(KioskApplication application) {
        return application.getResource();
    }

    public static AppContext provideAppInfo(KioskApplication application) {
        return application.getJob();
    }

    public static KioskEventBus provideKioskSettings(KioskApplication application) {
        return application.getKiosk();
    }

    public static AppConfig2 provideAppConfig(KioskApplication application) {
        return application.getConfig();
    }

    public static AppLifecycleService provideAppDataStore(KioskApplication application) {
        return application.getAppLifecycleService();
    }

    /**
     * Opens the Room database file kiosk.db with the listed migrations. When an installed database
     * is older than the version KioskDatabase declares, Room chains these steps to bridge the gap.
     * No destructive fallback is configured, so a version that no chain reaches makes opening fail
     * with an exception, and a schema change needs a new migration added to this list.
     */
    public static KioskDatabase createKioskDatabase(Application application) {
        return Room.databaseBuilder(application, KioskDatabase.class, "kiosk.db")
                .addMigrations(Migration1To10PreForeignKeys.INSTANCE,
                        Migration2To3.INSTANCE,
                        Migration3To4.INSTANCE,
                        Migration4To5PubDateLong.INSTANCE,
                        Migration5To6Indices.INSTANCE,
                        Migration6To7.INSTANCE,
                        Migration7To8.INSTANCE,
                        Migration8To9.INSTANCE,
                        Migration9To10ThumbnailDisplayData.INSTANCE,
                        Migration10To11.INSTANCE,
                        Migration11To12.INSTANCE,
                        Migration12To13TagsAndCategories.INSTANCE,
                        Migration13To14.INSTANCE
                )
                .build();
    }

    /**
     * Builds a new IssueStatusCleaner over the KioskStore and the BookmarkManager on each call.
     */
    public static IssueStatusCleaner createKioskDataRepository(KioskStore repository, BookmarkManager appEventHandler) {
        return new IssueStatusCleaner(repository, appEventHandler);
    }

    /**
     * The billing implementation is chosen by the billing_service string resource, which must hold
     * a fully qualified class name that the app's class loader can find.
     */
    public static BillingServiceStrategy provideBillingServiceStrategy(Application app) {
        final String billingServiceString = app.getResources().getString(R.string.billing_service);
        try {
            // asSubclass throws ClassCastException when the class is not a BillingServiceStrategy,
            // and getConstructor requires a public no-argument constructor. Each of these, a
            // missing class, or a throwing constructor lands in the catch below.
            return app.getClassLoader().loadClass(billingServiceString).asSubclass(BillingServiceStrategy.class).getConstructor().newInstance();
        } catch (Exception e) {
            // The resource value goes into the log so a misconfigured name is visible, then the
            // cause is wrapped in IllegalStateException so the caller gets an unchecked failure
            // instead of a null strategy.
            LOG.warn("Failed to load billing service {}:", billingServiceString, e);
            throw new IllegalStateException("could not load billing strategy", e);
        }
    }

    /**
     * A Simple XML Persister whose annotation strategy honours converter annotations on the mapped
     * classes; the RegistryMatcher has no bindings added, so no extra value transforms are
     * registered.
     */
    public static Serializer createSerializer() {
        RegistryMatcher matcher = new RegistryMatcher();
        return new Persister(new AnnotationStrategy(), matcher);
    }

    /**
     * Copies app id, platform, release mode and app version out of KioskAppConfig into a new
     * ApiUrlBuilder, together with the Application and AppContext.
     */
    public static ApiUrlBuilder createHttpConfig(Application app, PurpleKioskContext context, AppContext appContext, KioskAppConfig appConfig) {
        final String appId = appConfig.getAppId();
        final String platform = appConfig.getPlatform();
        final ReleaseMode releaseMode = appConfig.getReleaseMode();
        return new ApiUrlBuilder(app, appId, platform, releaseMode, appConfig.getAppVersion(), appContext);
    }

    /**
     * Retrofit refuses a base URL whose path does not end in a slash, and appending an empty
     * segment supplies one. A base with path /api becomes /api/, while a base already ending in a
     * slash stays the same because OkHttp replaces a trailing empty segment. HttpUrl.get throws
     * IllegalArgumentException for a malformed base URL.
     */
    public static HttpUrl createHttpUrl(KioskAppConfig appConfig) {
        return HttpUrl.get(appConfig.getBaseUrl()).newBuilder().addPathSegment("").build();
    }

    /**
     * Created from whichever Retrofit is passed, so subscription calls share its converter, client
     * and base URL.
     */
    public static SubscriptionAPI createSubscriptionApi(Retrofit kioskRetrofit) {
        return kioskRetrofit.create(SubscriptionAPI.class);
    }

    /**
     * A new HeaderInterceptor wrapping the given ApiUrlBuilder on each call.
     */
    public static Interceptor createConfigInterceptor(ApiUrlBuilder httpConfig) {
        return new HeaderInterceptor(httpConfig);
    }

    /**
     * Creates an interceptor that logs HTTP headers, or nothing when the app runs in release mode.
     *
     * @return the HttpLoggingInterceptor instance
     */
    public static HttpLoggingInterceptor createLoggingInterceptor(KioskAppConfig kioskAppConfig) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // HEADERS records request and response lines with their headers but never bodies.
        httpLoggingInterceptor.setLevel((kioskAppConfig.getReleaseMode() == ReleaseMode.RELEASE) ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.HEADERS);
        return httpLoggingInterceptor;
    }

    /**
     * Interceptors from the set run in the set's iteration order. Placing logging last means the
     * logged request already carries everything the earlier interceptors added.
     */
    public static OkHttpClient createHttpClient(Set<Interceptor> interceptor, HttpLoggingInterceptor httpLoggingInterceptor) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Every socket the client opens comes from TaggingSocketFactory rather than the default
        // factory.
        httpClientBuilder.socketFactory(new TaggingSocketFactory());
        for (Interceptor i : interceptor) {
            httpClientBuilder.addInterceptor(i);
        }
        // the logging interceptor is added after all others
        httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        // Connect, read and write each allow 20000 ms, that is 20 seconds, double OkHttp's 10
        // second default.
        httpClientBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
        return httpClientBuilder.build();
    }

    /**
     * Responses are parsed by JsonParserConverterFactory, and the RxJava2 adapter lets API methods
     * return RxJava 2 types. validateEagerly makes create check every method of an interface at
     * once, throwing on a malformed declaration instead of on first call.
     */
    public static Retrofit createKioskRetrofit(OkHttpClient httpClient, HttpUrl httpUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(httpUrl)
                .client(httpClient)
                .validateEagerly(true)
                .build();
    }

    /**
     * Same setup as createKioskRetrofit except that Gson converts bodies; the caller decides which
     * client and base URL it gets.
     */
    public static Retrofit createGsonRetrofit(OkHttpClient httpClient, HttpUrl httpUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(httpUrl)
                .client(httpClient)
                .validateEagerly(true)
                .build();
    }

    /**
     * If the Retrofit was built with validateEagerly, as the builders here are, a malformed
     * KioskAPI method fails during this call.
     */
    public static KioskAPI createKioskApi(Retrofit retrofit) {
        return retrofit.create(KioskAPI.class);
    }

    /**
     * The service takes context first and the ConnectivityManager second, the reverse of this
     * method's parameters.
     */
    public static ConnectivityMonitor createConnectivityChecker(ConnectivityManager connectivityManager, Context context) {
        return new ConnectivityServiceImpl(context, connectivityManager);
    }

    public static EntitlementAPI createEntitlementApi(Retrofit kioskRetrofit) {
        return kioskRetrofit.create(EntitlementAPI.class);
    }

    /**
     * Lazy defers creating the EntitlementManager until the interceptor first asks for it, then
     * returns that same instance on later calls, so the manager need not exist when the
     * interceptor is built.
     */
    public static Interceptor createAuthorizationInterceptor(Lazy<EntitlementManager> entitlementManager) {
        return new AuthorizationInterceptor(entitlementManager);
    }

    /**
     * The app name and version are fixed literals here rather than values read from
     * KioskAppConfig.
     */
    public static Interceptor createUserAgentInterceptor() {
        return UserAgentInterceptor.forAppNameAndVersion("PK Android", "3.17.0");
    }

    /**
     * Unlike createHttpClient, this sets no timeouts, so OkHttp's 10 second defaults apply.
     */
    public static OkHttpClient createAuthenticatedHttpClient(Set<Interceptor> interceptor, HttpLoggingInterceptor httpLoggingInterceptor, KioskAppConfig appConfig) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.socketFactory(new TaggingSocketFactory());

        // SearchQueryInterceptor is added before the injected set, so it runs first, and every
        // later interceptor, including logging, sees the request it produces.
        httpClientBuilder.addInterceptor(new SearchQueryInterceptor(appConfig));
        for (Interceptor i : interceptor) {
            httpClientBuilder.addInterceptor(i);
        }
        // the logging interceptor is added after all others
        httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        return httpClientBuilder.build();
    }

    /**
     * Configured like createGsonRetrofit; as a separate method it can be given a different client
     * and base URL from the other Retrofit instances.
     */
    public static Retrofit createSearchRetrofit(OkHttpClient httpClient, HttpUrl httpUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(httpUrl)
                .client(httpClient)
                .validateEagerly(true)
                .build();
    }

    public static SearchAPI createSearchApi(Retrofit retrofit) {
        return retrofit.create(SearchAPI.class);
    }

    /**
     * Wraps the given Resources and SharedPreferences in a new SimplePersistentDataService on each
     * call.
     */
    public static PersistentDataService createPreferenceStore(Resources r, SharedPreferences p) {
        return new SimplePersistentDataService(r, p);
    }

    /**
     * Layers an EncryptedPersistentDataService over the given plain store and initialises it
     * before returning, so callers never receive an uninitialised service.
     */
    public static SecurePersistentDataService createApplicationPreferences(Application application, PersistentDataService preferenceStore) {
        Context appContext = application.getApplicationContext();
        SecurePersistentDataService service = new EncryptedPersistentDataService(appContext, preferenceStore);
        // opened with the app's package as its key and the salt it keeps for this installation
        service.init(appContext.getPackageName());
        return service;
    }

    /**
     * Returns the manager held by the BuzzLoader singleton rather than creating a tracker.
     */
    public static AppTracker createAnalyticsTracker() {
        return BuzzLoader.INSTANCE.getBuzzManager();
    }

    /**
     * Creates a new AsyncOttoBus identified as KioskEventBus on every call.
     */
    public static de.psdev.asyncotto.EventBus createEventBus() {
        return new de.psdev.asyncotto.AsyncOttoBus("KioskEventBus");
    }

    /**
     * This and the following identity methods return their argument unchanged, exposing a concrete
     * class under the interface or supertype that consumers ask for.
     */
    public static KioskManager createKioskManager(KioskManagerImpl purpleKioskComponent) {
        return purpleKioskComponent;
    }

    public static KioskStore createKioskDataAccess(SqliteKioskRepository purpleKioskComponent) {
        return purpleKioskComponent;
    }

    public static DownloadState createKioskRepository(PurpleIssueCleanupManager purpleKioskComponent) {
        return purpleKioskComponent;
    }

    public static IssueStorage createIssueStorage(IssueContentManager purpleKioskComponent) {
        return purpleKioskComponent;
    }

    public static EntitlementManager createEntitlementManager(PurpleEntitlementManager entitlementManager) {
        return entitlementManager;
    }

    /**
     * Here the concrete PurpleKioskContext is what consumers of KioskApplication receive.
     */
    public static KioskApplication createKioskComponent(PurpleKioskContext purpleKioskComponent) {
        return purpleKioskComponent;
    }

}
