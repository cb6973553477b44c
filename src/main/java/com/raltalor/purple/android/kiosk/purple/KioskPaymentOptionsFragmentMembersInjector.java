/*
 * Keeps providers for four dependencies and offers two static methods that write a KioskAppConfig
 * and a KioskManager into fields of a KioskPaymentOptionsFragment; the methods use only their
 * arguments.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;

import javax.inject.Provider;

public final class KioskPaymentOptionsFragmentMembersInjector {
    private final Provider<de.psdev.asyncotto.EventBus> eventBus;
    private final Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactory;
    private final Provider<KioskAppConfig> viewModel;
    private final Provider<KioskManager> kioskManager;

    public KioskPaymentOptionsFragmentMembersInjector(
            Provider<de.psdev.asyncotto.EventBus> eventBus,
            Provider<android.arch.lifecycle.ViewModelProvider.Factory> viewModelFactory,
            Provider<KioskAppConfig> viewModel,
            Provider<KioskManager> kioskManager) {
        this.eventBus = eventBus;
        this.viewModelFactory = viewModelFactory;
        this.viewModel = viewModel;
        this.kioskManager = kioskManager;
    }

    /**
     * Despite its name, this fills the viewModel field, which onActivityCreated reads for the
     * entitlement flags.
     */
    public static void injectKioskAppConfig(KioskPaymentOptionsFragment instance, KioskAppConfig viewModel) {
        instance.viewModel = viewModel;
    }

    public static void injectKioskManager(KioskPaymentOptionsFragment instance, KioskManager kioskManager) {
        instance.kioskManager = kioskManager;
    }
}
