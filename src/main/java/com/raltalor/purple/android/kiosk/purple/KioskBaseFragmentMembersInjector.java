/*
 * Writes the event bus and the ViewModel factory into a KioskBaseFragment's public fields. It uses
 * static setters that each assign one field and can be called in any order.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProvider;

import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class KioskBaseFragmentMembersInjector {

    private final Provider<EventBus> kioskEventBusProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    /**
     * Stores one provider for each injected field, in the same order as the setters.
     */
    public KioskBaseFragmentMembersInjector(Provider<EventBus> kioskEventBusProvider,
            Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.kioskEventBusProvider = kioskEventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static void injectEventBus(KioskBaseFragment fragment, EventBus eventBus) {
        fragment.mEventBus = eventBus;
    }

    public static void injectViewModelFactory(KioskBaseFragment fragment,
            ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
