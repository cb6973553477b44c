/*
 * Reads network state from the ConnectivityManager and passes changes on to registered listeners.
 * The constructor registers a receiver on the application context for connectivity broadcasts.
 * Each broadcast looks up the active network again. If it is connected, every listener gets
 * onNetworkConnected with the mapped NetworkType; otherwise every listener gets
 * onNetworkDisconnected. isConnected and isConnectedToWifi check the current state on demand
 * through the same lookup.
 */
package com.raltalor.purple.android.commons.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Knows about the Android-specifics of retrieving Connectivity-Status and
 * registering/notifying listeners on Network-Status-Change.
 * 
 */
public final class ConnectivityServiceImpl implements ConnectivityMonitor
{

    private final ConnectivityManager connectivityManager;
    private final Set<ConnectivityListener> connectivityListeners;
    private final BroadcastReceiver connectivityBroadcastReceiver;

    /**
     * Constructs a new {@link ConnectivityService} interface implementation.
     */
    public ConnectivityServiceImpl(Context context, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        connectivityBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                processConnectivityBroadcast();
            }
        };
        context.getApplicationContext().registerReceiver(connectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Listeners are stored as weak keys of a synchronized map, so a listener that nothing else
        // references drops out by itself; callers must keep their own reference to keep getting
        // events.
        connectivityListeners = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<ConnectivityListener, Boolean>(5)));
    }

    private void processConnectivityBroadcast()
    {
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
        {
            // Looping over a copy lets a listener register or unregister from inside its callback
            // without disturbing the loop.
            Set<ConnectivityListener> connectionListenerCopy = new HashSet<>(connectivityListeners);
            // A type of 1 maps to TYPE_WIFI; any type outside the mapped values becomes OTHER.
            NetworkType networkType = NetworkType.Companion.fromValue(activeNetwork.getType());
            for (ConnectivityListener connectionListener : connectionListenerCopy)
            {
                connectionListener.onNetworkConnected(networkType);
            }
        }
        else
        {
            for (ConnectivityListener connectionListener : new HashSet<>(connectivityListeners))
            {
                connectionListener.onNetworkDisconnected();
            }
        }
    }


    @Override
    public boolean isConnected()
    {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A null active network means there is no default network, which counts as disconnected.
        return networkInfo != null && isNetworkConnected(networkInfo);
    }

    @Override
    public boolean isConnectedToWifi()
    {
        // isConnected runs first, so a missing active network returns false before isWifiNetwork
        // dereferences it.
        return isConnected() && isWifiNetwork(getActiveNetworkInfo());
    }

    @Override
    public void registerConnectivityListener(ConnectivityListener connectivityListener)
    {
        if (!connectivityListeners.contains(connectivityListener))
        {
            connectivityListeners.add(connectivityListener);
        }
    }

    @Override
    public boolean unregisterConnectivityListener(ConnectivityListener connectivityListener)
    {
        // Returns true only if the listener was still registered and had not already been
        // garbage-collected.
        return connectivityListeners.remove(connectivityListener);
    }

    private NetworkInfo getActiveNetworkInfo()
    {
        return connectivityManager.getActiveNetworkInfo();
    }

    private boolean isWifiNetwork(NetworkInfo networkInfo)
    {
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private boolean isNetworkConnected(NetworkInfo networkInfo)
    {
        return networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

}
