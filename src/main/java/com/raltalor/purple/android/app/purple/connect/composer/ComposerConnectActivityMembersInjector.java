/*
 * Stores providers for eight dependencies of ComposerConnectActivity and offers static helpers
 * that write a given dependency straight into a field of an activity instance. The helpers take
 * the value itself, not a provider, so the caller must resolve it first, and each write replaces
 * whatever the field held before.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

public final class ComposerConnectActivityMembersInjector {
    private final Provider<ActionUrlManager> actionUrlManagerProvider;
    private final Provider<AppConfig> configManagerProvider;
    private final Provider<ContentManager> contentManagerProvider;
    private final Provider<KioskApplication> kioskManagerProvider;
    private final Provider<ResourceManager> statusCheckerProvider;
    private final Provider<AppStatusManager> statusManagerProvider;
    private final Provider<TrackingManager> trackingManagerProvider;
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    /**
     * Each argument is kept as is in the field of the same name. None of them is checked for null
     * here.
     */
    public ComposerConnectActivityMembersInjector(Provider<AppStatusManager> statusManagerProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<AppConfig> configManagerProvider, Provider<TrackingManager> trackingManagerProvider, Provider<ResourceManager> statusCheckerProvider, Provider<KioskApplication> kioskManagerProvider, Provider<ContentManager> contentManagerProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.statusManagerProvider = statusManagerProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.configManagerProvider = configManagerProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.statusCheckerProvider = statusCheckerProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.contentManagerProvider = contentManagerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    /**
     * Assigns the field directly with no null check, so the activity field must be visible within
     * this package. Calling it twice keeps only the last value.
     */
    public static void injectContentManager(ComposerConnectActivity instance, ContentManager contentManager) {
        instance.contentManager = contentManager;
    }

    /**
     * Same direct assignment as above, this time for the activity's ViewModelProvider.Factory
     * field.
     */
    public static void injectViewModelFactory(ComposerConnectActivity instance, ViewModelProvider.Factory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
