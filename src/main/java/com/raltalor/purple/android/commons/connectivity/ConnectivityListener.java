package com.raltalor.purple.android.commons.connectivity;

/**
 * Is told by a {@link ConnectivityService} when the device gets connected to a network or loses its connection.
 */
public interface ConnectivityListener
{
    void onNetworkConnected(NetworkType networkType);

    void onNetworkDisconnected();
}
