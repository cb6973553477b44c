package com.raltalor.purple.android.commons.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltalor.purple.android.commons.CommonsModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityServiceImplTest {

    private Application application;
    private ConnectivityManager connectivityManager;
    private ConnectivityServiceImpl service;
    private final List<String> events = new ArrayList<>();
    private final ConnectivityListener listener = new ConnectivityListener() {
        @Override
        public void onNetworkConnected(NetworkType networkType) {
            events.add("connected " + networkType);
        }

        @Override
        public void onNetworkDisconnected() {
            events.add("disconnected");
        }
    };

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        connectivityManager = CommonsModule.provideConnectivityManager(CommonsModule.provideContext(application));
        service = new ConnectivityServiceImpl(application, connectivityManager);
    }

    private void setNetwork(NetworkInfo networkInfo) {
        shadowOf(connectivityManager).setActiveNetworkInfo(networkInfo);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listenersHearConnectionChangesAndTheStateFollowsTheActiveNetwork() {
        service.registerConnectivityListener(listener);
        service.registerConnectivityListener(listener);

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(service.isConnected());
        assertFalse(service.isConnectedToWifi());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(service.isConnectedToWifi());

        setNetwork(null);
        assertFalse(service.isConnected());
        assertFalse(service.isConnectedToWifi());

        assertEquals(3, events.size());
        assertEquals("connected TYPE_MOBILE", events.get(0));
        assertEquals("connected TYPE_WIFI", events.get(1));
        assertEquals("disconnected", events.get(2));
    }

    @Test
    public void anUnregisteredListenerHearsNothingMore() {
        service.registerConnectivityListener(listener);
        assertTrue(service.unregisterConnectivityListener(listener));
        assertFalse(service.unregisterConnectivityListener(listener));

        setNetwork(null);
        assertTrue(events.isEmpty());
    }

    @Test
    public void aDisconnectedNetworkIsNotConnected() {
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(service.isConnected());
        assertFalse(service.isConnectedToWifi());
    }
}
