/*
 * Holds providers for five dependencies of PurchaseIssueFragment and offers static methods that
 * write a presenter, a KioskStore and a KioskApplication straight into the fragment's
 * package-private fields, which the fragment then reads without null checks.
 */
package com.raltalor.purple.android.kiosk.purple.purchase;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import javax.inject.Provider;

public final class PurchaseFragmentMembersInjector {
    private final Provider<de.psdev.asyncotto.EventBus> busProvider;
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;
    private final Provider<KioskManagerImpl> presenterProvider;
    private final Provider<KioskStore> issueSettingsProvider;
    private final Provider<KioskApplication> kioskProvider;

    public PurchaseFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> busProvider,
                                           Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
                                           Provider<KioskManagerImpl> presenterProvider,
                                           Provider<KioskStore> issueSettingsProvider,
                                           Provider<KioskApplication> kioskProvider) {
        this.busProvider = busProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.presenterProvider = presenterProvider;
        this.issueSettingsProvider = issueSettingsProvider;
        this.kioskProvider = kioskProvider;
    }

    /**
     * The fragment calls observeIssue on this presenter from onViewCreated and onStart, so this
     * must run before the fragment's view is created.
     */
    public static void injectKioskManagerImpl(PurchaseIssueFragment instance, KioskManagerImpl presenter) {
        instance.presenter = presenter;
    }

    /**
     * Each static method only assigns the value it is given; none of them reads the providers held
     * by an instance, so callers pass the dependencies themselves.
     */
    public static void injectKioskRepository(PurchaseIssueFragment instance, KioskStore issueSettings) {
        instance.issueSettings = issueSettings;
    }

    /**
     * The fragment calls getKiosk() on this field in onStart and only skips tracking when that
     * call returns null, so the field itself must already be set.
     */
    public static void injectKioskContext(PurchaseIssueFragment instance, KioskApplication kiosk) {
        instance.kiosk = kiosk;
    }
}
