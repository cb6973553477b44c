/*
 * Assigns dependencies into an OnboardingFragment. The constructor keeps five providers, while the
 * static inject methods each write one already-resolved value straight into a field of the target
 * fragment. Those writes need the fragment's fields to be accessible from this package.
 */
package com.raltalor.purple.android.app.purple.onboarding;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskApplication;

import javax.inject.Provider;

public final class OnboardingMembersInjector {
    private final Provider<TrackingManager> trackingProvider;

    private final Provider<ViewModelFactory> actionUrlHandlerRegistryProvider;

    private final Provider<KioskApplication> kioskProvider;

    private final Provider<ActionUrlManager> actionUrlManagerProvider;

    private final Provider<MetadataManager> urlActionSettingsProvider;

    public OnboardingMembersInjector(Provider<TrackingManager> trackingProvider, Provider<ViewModelFactory> actionUrlHandlerRegistryProvider, Provider<KioskApplication> kioskProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<MetadataManager> urlActionSettingsProvider) {
        this.trackingProvider = trackingProvider;
        this.actionUrlHandlerRegistryProvider = actionUrlHandlerRegistryProvider;
        this.kioskProvider = kioskProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.urlActionSettingsProvider = urlActionSettingsProvider;
    }

    /**
     * Each inject method overwrites whatever the field held and does no null check on the value. A
     * null target throws NullPointerException, and calling a method twice keeps only the last
     * value.
     */
    public static void injectKioskService(OnboardingFragment target, KioskApplication kioskService) {
        target.kioskService = kioskService;
    }

    public static void injectActionUrlManager(OnboardingFragment target, ActionUrlManager actionUrlManager) {
        target.actionUrlManager = actionUrlManager;
    }

    /**
     * urlActionSettings receives a MetadataManager, the same type that urlActionSettingsProvider
     * supplies.
     */
    public static void injectUrlActionSettings(OnboardingFragment target, MetadataManager urlActionSettings) {
        target.urlActionSettings = urlActionSettings;
    }
}
