/*
 * Holds providers for a RatingDialogFragment's dependencies and offers static helpers that write
 * an ActionUrlManager and an AppConfig straight into the fragment's public fields.
 */
package com.raltalor.purple.android.app.purple.rating;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import javax.inject.Provider;

public final class RatingDialogFragment_MembersInjector {

    private final Provider<ViewModelFactory> contextProvider;
    private final Provider<ActionUrlManager> actionUrlManagerProvider;
    private final Provider<AppConfig> appConfigurationManagerProvider;


    /**
     * Only stores the three providers and calls get on none of them.
     */
    public RatingDialogFragment_MembersInjector(Provider<ViewModelFactory> contextProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<AppConfig> appConfigurationManagerProvider) {
        this.contextProvider = contextProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
        this.appConfigurationManagerProvider = appConfigurationManagerProvider;
    }


    /**
     * Must run before onCreateDialog or a negative-button click, because both read these fields
     * and throw an uninitialized-property exception while they are still null.
     */
    public static void injectActionUrlManager(RatingDialogFragment instance, ActionUrlManager actionUrlManager) {
        instance.actionUrlManager = actionUrlManager;
    }

    public static void injectAppConfigurationManager(RatingDialogFragment instance, AppConfig appConfigurationManager) {
        instance.appConfigurationManager = appConfigurationManager;
    }
}
