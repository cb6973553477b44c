/*
 * Holds providers for a ChannelFragment's dependencies and offers static setters that write the
 * fragment's package-private adapter and eventBus fields directly. The constructor only stores the
 * four providers. The setters do no null checks and must run before the fragment's view is
 * created, because onViewCreated and onActivityCreated use both fields without guarding against
 * null.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import de.psdev.asyncotto.EventBus;
import javax.inject.Provider;

public final class ChannelFragmentMembersInjector {

    private final Provider<EventBus> eventBusProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<KioskManagerImpl> kioskProvider;

    private final Provider<ChannelArticleAdapter> adapterProvider;


    public ChannelFragmentMembersInjector(Provider<EventBus> eventBusProvider,
                                          Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
                                          Provider<KioskManagerImpl> kioskProvider,
                                          Provider<ChannelArticleAdapter> adapterProvider) {
        this.eventBusProvider = eventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.kioskProvider = kioskProvider;
        this.adapterProvider = adapterProvider;
    }

    /**
     * Direct field assignment works only because this class shares ChannelFragment's package.
     */
    public static void injectEventBus(ChannelFragment instance, KioskManagerImpl eventBus) {
        instance.eventBus = eventBus;
    }

    /**
     * onViewCreated uses this adapter without a null check, so it must be set beforehand.
     */
    public static void injectAdapter(ChannelFragment instance, ChannelArticleAdapter adapter) {
        instance.adapter = adapter;
    }

}
