/*
 * Dagger factory that makes a ConnectivityLiveData from a ConnectivityMonitor provider. get calls
 * createConnectivityLiveData, which calls the static newInstance. newInstance pulls a monitor from
 * the provider and wraps it in a new ConnectivityLiveData.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

public final class ConnectivityLiveDataFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityProvider;
    public ConnectivityLiveDataFactory(javax.inject.Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityProvider) {
        this.connectivityProvider = connectivityProvider;
    }

    @Override
    public Object get() {
        return createConnectivityLiveData();
    }

    public ConnectivityLiveData createConnectivityLiveData() {
        return newInstance(connectivityProvider);
    }

    public static ConnectivityLiveData newInstance(javax.inject.Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityProvider) {
        // The provider is called on every request, so each ConnectivityLiveData gets the monitor
        // the provider returns at that time.
        return new ConnectivityLiveData(connectivityProvider.get());
    }

    public static ConnectivityLiveDataFactory create(javax.inject.Provider<com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor> connectivityProvider) {
        // Static entry point equal to calling the constructor.
        return new ConnectivityLiveDataFactory(connectivityProvider);
    }
}
