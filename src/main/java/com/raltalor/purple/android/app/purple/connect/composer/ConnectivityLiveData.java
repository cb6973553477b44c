package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LiveData;

import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 13}, d1 = "\0$\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001:\u0001\fB\u000f\b\u0007\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005J\b\u0010\b\u001a\u00020\tH\u0014J\b\u0010\n\u001a\u00020\tH\u0014J\b\u0010\u000b\u001a\u00020\tH\u0002R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\r", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData;", "Landroid/arch/lifecycle/LiveData;", "Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData$ConnectivityState;", "connectivityService", "Lcom/raltalor/purple/android/commons/connectivity/ConnectivityService;", "(Lcom/raltalor/purple/android/commons/connectivity/ConnectivityService;)V", "connectivityListener", "Lcom/raltalor/purple/android/commons/connectivity/ConnectivityListener;", "onActive", "", "onInactive", "updateState", "ConnectivityState", "app-purple_release"})
public final class ConnectivityLiveData extends LiveData<ConnectivityLiveData.ConnectivityState> {
    private final ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public void onNetworkDisconnected() {
            ConnectivityLiveData.onConnectivityChanged(ConnectivityLiveData.this);
        }

        @Override
        public void onNetworkConnected(NetworkType networkType) {
            Intrinsics.checkParameterIsNotNull(networkType, "networkType");
            ConnectivityLiveData.onConnectivityChanged(ConnectivityLiveData.this);
        }
    };
    private final ConnectivityService connectivityService;

    @Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\b\u0005\b\u0086\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002j\u0002\b\u0003j\u0002\b\u0004j\u0002\b\u0005\u00a8\u0006\u0006", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData$ConnectivityState;", "", "(Ljava/lang/String;I)V", "Wifi", "Mobile", "Offline", "app-purple_release"})
    public enum ConnectivityState {
        Wifi,
        Mobile,
        Offline
    }

    public ConnectivityLiveData(ConnectivityService connectivityService) {
        Intrinsics.checkParameterIsNotNull(connectivityService, "connectivityService");
        this.connectivityService = connectivityService;
    }

    public static final void onConnectivityChanged(ConnectivityLiveData receiver) {
        receiver.updateState();
    }

    @Override
    protected void onActive() {
        this.connectivityService.registerConnectivityListener(this.connectivityListener);
        updateState();
    }

    @Override
    protected void onInactive() {
        this.connectivityService.unregisterConnectivityListener(this.connectivityListener);
    }

    private final void updateState() {
        setValue(this.connectivityService.isConnectedToWifi() ? ConnectivityState.Wifi : this.connectivityService.isConnected() ? ConnectivityState.Mobile : ConnectivityState.Offline);
    }
}
