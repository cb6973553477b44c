package com.raltalor.purple.android.app.purple;

import android.app.Application;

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
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

import javax.inject.Provider;

import net.hockeyapp.android.CrashManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app: builds the app component ({@link DaggerPurpleAppComponent}) when Android creates it, injects itself and
 * lines up the start's initialization tasks, which the splash screen runs: the app status against the backend, the
 * server's dynamic config and resources, the device id, the kiosk module, the presenters, push, the fonts and web-view
 * debugging. The activities reach the component through {@link ActivityComponent}.
 */
public class PurpleApplication extends Application implements ActivityComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(PurpleApplication.class);

    Provider<AppConfig> configManagerProvider;

    Provider<AppContext> appProvider;

    Provider<AppStatusManager> statusProvider;

    Provider<ResourceManager> statusHelperProvider;

    Provider<PresenterManager> presenterManagerProvider;

    Provider<ActionUrlDelegate> actionHandlerProvider;

    Provider<PushManager> pushManagerProvider;

    Provider<AppLifecycleService> eventBusProvider;

    KioskContext kioskContext;

    AppInitializationManager initializationManager;

    // The download notifier and the app's action URL handler work from their own registrations (content listener,
    // activity callbacks, action URL manager) once made; the app only holds them for its lifetime.
    Object downloadNotifier;

    Object defaultActionUrlHandler;

    PushNotificationHandler pushRegistrar;

    RatingManager ratingManager;

    FirebaseService pushHandler;

    private PurpleApplicationComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        component = createComponent();
        component.inject(this);
        if (getResources().getBoolean(R.bool.reporting_hockey_enabled)) {
            // The crash reports carry the support info: app, mode, server, versions, storage, warnings.
            CrashManager.register(this, getString(R.string.reporting_hockey_api_key), new SupportInfoProvider(this));
        }
        // The lifecycle service counts the activities from the first one on.
        eventBusProvider.get();
        addInitializationTasks(initializationManager);
        LOGGER.debug("onCreate -> {} initialized, kiosk {}", getPackageName(), kioskContext);
    }

    /**
     * Builds the app component, the generated {@code DaggerPurpleAppComponent}. It is looked up by name, as apps made
     * of modules look up their generated components, so that this class and the screens injected from the component
     * build without the generated wiring.
     */
    protected PurpleApplicationComponent createComponent() {
        try {
            final Class<?> generated = Class.forName("com.raltalor.purple.android.app.purple.DaggerPurpleAppComponent");
            final PurpleApplicationComponent.Builder builder =
                    (PurpleApplicationComponent.Builder) generated.getMethod("newAppComponentBuilder").invoke(null);
            return builder.bindApplication(this).build();
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("The app component DaggerPurpleAppComponent is not part of the app", e);
        }
    }

    /** The start's tasks in their order; the splash screen starts them. */
    protected void addInitializationTasks(AppInitializationManager manager) {
        manager.addTask(new AppStatusInitialization(statusProvider));
        manager.addTask(new DynamicConfigInitialization(statusProvider, configManagerProvider));
        manager.addTask(new DynamicResourcesInitialization(statusHelperProvider));
        manager.addTask(new RemoteConfigInitialization(appProvider));
        if (kioskContext instanceof KioskApplication) {
            manager.addTask(new KioskInitializer((KioskApplication) kioskContext));
        }
        manager.addTask(new PresenterRegistrationInitializer(this, presenterManagerProvider));
        if (configManagerProvider.get().isPushEnabled()) {
            manager.addTask(new PushInitialization(pushManagerProvider, pushRegistrar));
        }
        manager.addTask(new FontConfigInitializer());
        manager.addTask(new WebViewDebugInitialization(this));
    }

    /** The kiosk module the app loaded (its kiosk context), or null while there is none. */
    public KioskApplication getKioskApplication() {
        return kioskContext instanceof KioskApplication ? (KioskApplication) kioskContext : null;
    }

    public PurpleApplicationComponent getComponent() {
        return component;
    }

    @Override
    public PurpleApplicationComponent getApplicationComponent() {
        return component;
    }
}
