package com.raltalor.purple.android.commons.connectivity;

/**
 * Tells whether the device is online and on which kind of network, and notifies registered
 * {@link ConnectivityListener}s when the connectivity changes.
 */
public interface ConnectivityService
{
    boolean isConnected();

    boolean isConnectedToWifi();

    void registerConnectivityListener(ConnectivityListener connectivityListener);

    boolean unregisterConnectivityListener(ConnectivityListener connectivityListener);
}
