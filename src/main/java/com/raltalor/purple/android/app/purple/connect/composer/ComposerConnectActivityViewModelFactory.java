/*
 * Creates ComposerConnectActivityViewModel instances from two providers, one for
 * ConnectivityLiveData and one for ComposerDiscoveryManager. Nothing is cached: each get asks both
 * providers again and constructs a new view model. Whether view models share those dependencies
 * therefore depends on what the providers return.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComposerConnectActivityViewModelFactory implements Factory<ComposerConnectActivityViewModel> {
    private final Provider<ConnectivityLiveData> connectivityLiveDataProvider;
    private final Provider<ComposerDiscoveryManager> composerDiscoveryManagerProvider;

    @Override
    public ComposerConnectActivityViewModel get() {
        return newComposerConnectActivityViewModel();
    }

    public ComposerConnectActivityViewModelFactory(Provider<ConnectivityLiveData> connectivityLiveDataProvider, Provider<ComposerDiscoveryManager> composerDiscoveryManagerProvider) {
        this.connectivityLiveDataProvider = connectivityLiveDataProvider;
        this.composerDiscoveryManagerProvider = composerDiscoveryManagerProvider;
    }

    public ComposerConnectActivityViewModel newComposerConnectActivityViewModel() {
        return provideComposerConnectActivityViewModel(this.connectivityLiveDataProvider, this.composerDiscoveryManagerProvider);
    }

    public static ComposerConnectActivityViewModel provideComposerConnectActivityViewModel(Provider<ConnectivityLiveData> connectivityLiveDataProvider, Provider<ComposerDiscoveryManager> composerDiscoveryManagerProvider) {
        // Dependencies are fetched in constructor order, connectivity first and then the discovery
        // manager. Unlike the module factories, there is no null check on the result, since a
        // constructor call cannot yield null.
        return new ComposerConnectActivityViewModel((ConnectivityLiveData) connectivityLiveDataProvider.get(), (ComposerDiscoveryManager) composerDiscoveryManagerProvider.get());
    }

    /**
     * Equivalent to calling the constructor; it just forwards both providers.
     */
    public static ComposerConnectActivityViewModelFactory create(Provider<ConnectivityLiveData> connectivityLiveDataProvider, Provider<ComposerDiscoveryManager> composerDiscoveryManagerProvider) {
        return new ComposerConnectActivityViewModelFactory(connectivityLiveDataProvider, composerDiscoveryManagerProvider);
    }
}
