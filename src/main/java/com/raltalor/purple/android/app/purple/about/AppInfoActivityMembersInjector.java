/*
 * Holds providers for AppInfoActivity's dependencies and offers a static setter for its injected
 * presenter. The constructor only stores the seven providers. injectPresenter writes the field
 * directly, which works because the two classes share a package and the field is package-private.
 */
package com.raltalor.purple.android.app.purple.about;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.presenter.PresenterManager;

import javax.inject.Provider;

public final class AppInfoActivityMembersInjector {
    private final Provider<AppStatusManager> statusProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    private final Provider<AppConfig> configProvider;

    private final Provider<TrackingManager> trackingProvider;

    private final Provider<ResourceManager> statusHandlerProvider;

    private final Provider<KioskApplication> kioskProvider;

    private final Provider<PresenterManager> presenterProvider;

    /**
     * Stores each provider as given; none is called here, so no dependency is created during
     * construction.
     */
    public AppInfoActivityMembersInjector(Provider<AppStatusManager> statusProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<AppConfig> configProvider, Provider<TrackingManager> trackingProvider, Provider<ResourceManager> statusHandlerProvider, Provider<KioskApplication> kioskProvider, Provider<PresenterManager> presenterProvider) {
        this.statusProvider = statusProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.configProvider = configProvider;
        this.trackingProvider = trackingProvider;
        this.statusHandlerProvider = statusHandlerProvider;
        this.kioskProvider = kioskProvider;
        this.presenterProvider = presenterProvider;
    }

    /**
     * Assigns the presenter directly with no null check, so callers must pass a ready instance
     * before AppInfoActivity.onCreate reads presenter.getPresenters().
     */
    public static void injectPresenter(AppInfoActivity instance, PresenterManager presenter) {
        instance.presenter = presenter;
    }
}
