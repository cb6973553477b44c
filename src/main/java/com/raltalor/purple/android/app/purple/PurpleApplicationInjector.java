/*
 * Fills a PurpleApplication's dependencies through static methods that write its fields directly.
 * The constructor only stores fifteen providers, one for each inject method. Eight methods hand
 * over the Provider itself, so the application obtains those objects only when it calls get(); the
 * other seven assign ready-made instances. Each method sets exactly one field and overwrites any
 * earlier value.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.AppContext;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.push.FirebaseService;
import com.raltalor.purple.android.app.purple.push.PushNotificationHandler;
import com.raltalor.purple.android.app.purple.rating.RatingManager;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

import javax.inject.Provider;

public final class PurpleApplicationInjector {
    private final Provider<AppConfig> configManagerProvider;

    private final Provider<AppContext> appProvider;

    private final Provider<AppStatusManager> statusProvider;

    private final Provider<ResourceManager> statusHelperProvider;

    private final Provider<PresenterManager> presenterManagerProvider;

    private final Provider<ActionUrlDelegate> actionHandlerProvider;

    private final Provider<PushManager> pushManagerProvider;

    private final Provider<AppLifecycleService> eventBusProvider;

    private final Provider<KioskContext> kioskContextProvider;

    private final Provider<DownloadNotifier> downloadNotifierProvider;

    private final Provider<DefaultActionUrlHandler> defaultActionUrlHandlerProvider;

    private final Provider<PushNotificationHandler> pushRegistrarProvider;

    private final Provider<AppInitializationManager> initManagerProvider;

    private final Provider<RatingManager> ratingManagerProvider;

    private final Provider<FirebaseService> pushHandlerProvider;

    /**
     * Stores the providers without resolving them; building the injector creates none of the
     * dependencies.
     */
    public PurpleApplicationInjector(Provider<AppConfig> configManagerProvider,
            Provider<AppContext> appProvider,
            Provider<AppStatusManager> statusProvider,
            Provider<ResourceManager> statusHelperProvider,
            Provider<PresenterManager> presenterManagerProvider,
            Provider<ActionUrlDelegate> actionHandlerProvider,
            Provider<PushManager> pushManagerProvider,
            Provider<AppLifecycleService> eventBusProvider,
            Provider<KioskContext> kioskContextProvider,
            Provider<DownloadNotifier> downloadNotifierProvider,
            Provider<DefaultActionUrlHandler> defaultActionUrlHandlerProvider,
            Provider<PushNotificationHandler> pushRegistrarProvider,
            Provider<AppInitializationManager> initManagerProvider,
            Provider<RatingManager> ratingManagerProvider, Provider<FirebaseService> pushHandlerProvider) {
        this.configManagerProvider = configManagerProvider;
        this.appProvider = appProvider;
        this.statusProvider = statusProvider;
        this.statusHelperProvider = statusHelperProvider;
        this.presenterManagerProvider = presenterManagerProvider;
        this.actionHandlerProvider = actionHandlerProvider;
        this.pushManagerProvider = pushManagerProvider;
        this.eventBusProvider = eventBusProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.downloadNotifierProvider = downloadNotifierProvider;
        this.defaultActionUrlHandlerProvider = defaultActionUrlHandlerProvider;
        this.pushRegistrarProvider = pushRegistrarProvider;
        this.initManagerProvider = initManagerProvider;
        this.ratingManagerProvider = ratingManagerProvider;
        this.pushHandlerProvider = pushHandlerProvider;
    }

    /**
     * The application receives the provider, not a resolved AppConfig, and must call get() on it
     * to reach the configuration.
     */
    public static void injectAppConfig(PurpleApplication instance,
            Provider<AppConfig> configManagerProvider) {
        instance.configManagerProvider = configManagerProvider;
    }

    public static void injectApp(PurpleApplication instance, Provider<AppContext> appProvider) {
        // As with the other provider methods, the field holds a Provider<AppContext>, so each use
        // goes through get().
        instance.appProvider = appProvider;
    }

    public static void injectAppStatus(PurpleApplication instance,
            Provider<AppStatusManager> statusProvider) {
        instance.statusProvider = statusProvider;
    }

    public static void injectStatusHelper(PurpleApplication instance,
            Provider<ResourceManager> statusHelperProvider) {
        // Sets statusHelperProvider with a provider of ResourceManager, not of AppStatusManager.
        instance.statusHelperProvider = statusHelperProvider;
    }

    public static void injectPresenterManager(PurpleApplication instance,
            Provider<PresenterManager> presenterManagerProvider) {
        instance.presenterManagerProvider = presenterManagerProvider;
    }

    public static void injectActionUrlDelegate(PurpleApplication instance,
            Provider<ActionUrlDelegate> actionHandlerProvider) {
        // Injects a provider of ActionUrlDelegate into actionHandlerProvider; the delegate itself
        // is not resolved here.
        instance.actionHandlerProvider = actionHandlerProvider;
    }

    public static void injectPushManager(PurpleApplication instance,
            Provider<PushManager> pushManagerProvider) {
        // Last provider-only method but one; like the others it only hands over the provider.
        instance.pushManagerProvider = pushManagerProvider;
    }

    /**
     * Assigns a provider of AppLifecycleService to the field named eventBusProvider.
     */
    public static void injectEventBus(PurpleApplication instance,
            Provider<AppLifecycleService> eventBusProvider) {
        instance.eventBusProvider = eventBusProvider;
    }

    /**
     * From here on the methods take resolved instances, so the objects already exist when they are
     * assigned.
     */
    public static void injectInitializationManager(PurpleApplication instance,
            AppInitializationManager initializationManager) {
        instance.initializationManager = initializationManager;
    }

    public static void injectDownloadNotifier(PurpleApplication instance,
            DownloadNotifier downloadNotifier) {
        // Stored as given; a null value is accepted without a check.
        instance.downloadNotifier = downloadNotifier;
    }

    public static void injectDefaultActionUrlHandler(PurpleApplication instance,
            DefaultActionUrlHandler defaultActionUrlHandler) {
        // Stores the DefaultActionUrlHandler instance as it is passed in.
        instance.defaultActionUrlHandler = defaultActionUrlHandler;
    }

    public static void injectPushRegistrar(PurpleApplication instance,
            PushNotificationHandler pushRegistrar) {
        // Stores a PushNotificationHandler in the pushRegistrar field.
        instance.pushRegistrar = pushRegistrar;
    }

    public static void injectRatingManager(PurpleApplication instance, RatingManager ratingManager) {
        // Stores the RatingManager in the ratingManager field.
        instance.ratingManager = ratingManager;
    }

    public static void injectPushHandler(PurpleApplication instance, FirebaseService pushHandler) {
        // Stores a FirebaseService in the pushHandler field.
        instance.pushHandler = pushHandler;
    }

    public static void injectKioskContext(PurpleApplication purpleApplication,
            KioskContext kioskContext) {
        // Sets the kioskContext field; a null application throws NullPointerException.
        purpleApplication.kioskContext = kioskContext;
    }
}
