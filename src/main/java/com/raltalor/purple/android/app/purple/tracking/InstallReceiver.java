package com.raltalor.purple.android.app.purple.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltalor.purple.android.app.purple.ActivityComponent;
import com.raltalor.purple.android.app.tracking.TrackingManager;

/**
 * Receives the Play Store's install referrer ({@code com.android.vending.INSTALL_REFERRER}) once after the app is
 * installed and hands the intent to the app's trackers, which read the campaign from it.
 */
public class InstallReceiver extends BroadcastReceiver {

    static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    TrackingManager tracker;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        ((ActivityComponent) context.getApplicationContext()).getApplicationComponent().inject(this);
        tracker.trackIntent(intent);
    }
}
