/*
 * Stores seven dependency providers passed to its constructor, one per field. It also has a static
 * helper that writes an AppInitializationManager straight into a SplashActivity.
 */
package com.raltalor.purple.android.app.purple.splash;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

/**
 * No instance method reads the stored providers. The only behaviour here is the static
 * injectInitializationManager.
 */
public final class SplashActivityInjector {
    private final Provider<AppStatusManager> statusManagerProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    private final Provider<AppConfig> configProvider;

    private final Provider<TrackingManager> trackerProvider;

    private final Provider<ResourceManager> statusHelperProvider;

    private final Provider<KioskApplication> kioskProvider;

    private final Provider<AppInitializationManager> initializationManagerProvider;

    /**
     * Each provider is stored unchanged in its matching field, in parameter order. No provider is
     * called at construction time.
     */
    public SplashActivityInjector(
            Provider<AppStatusManager> statusManagerProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider,
            Provider<AppConfig> configProvider,
            Provider<TrackingManager> trackerProvider,
            Provider<ResourceManager> statusHelperProvider,
            Provider<KioskApplication> kioskProvider,
            Provider<AppInitializationManager> initializationManagerProvider) {
        this.statusManagerProvider = statusManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.configProvider = configProvider;
        this.trackerProvider = trackerProvider;
        this.statusHelperProvider = statusHelperProvider;
        this.kioskProvider = kioskProvider;
        this.initializationManagerProvider = initializationManagerProvider;
    }

    /**
     * Writes the package-private field directly, which works only because both classes share this
     * package. Making the field private would break this method. After this call, SplashActivity's
     * onStart and onStop can use the manager.
     */
    public static void injectInitializationManager(SplashActivity splashActivity, AppInitializationManager initializationManager) {
        splashActivity.initializationManager = initializationManager;
    }
}
