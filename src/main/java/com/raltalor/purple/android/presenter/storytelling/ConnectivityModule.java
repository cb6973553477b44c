package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0007\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0018\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0007\u00a8\u0006\t", d2 = {"Lcom/raltalor/purple/android/presenter/storytelling/StorytellingContentPresenterModule;", "", "()V", "provideConnectivityService", "Lcom/raltalor/purple/android/commons/connectivity/ConnectivityService;", "application", "Landroid/app/Application;", "connectivityManager", "Landroid/net/ConnectivityManager;", "app-purple_release"})
public final class ConnectivityModule {
    public final ConnectivityMonitor provideConnectivityService(Application application, ConnectivityManager connectivityManager) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(connectivityManager, "connectivityManager");
        return (ConnectivityMonitor) new ConnectivityServiceImpl((Context) application, connectivityManager);
    }
}
