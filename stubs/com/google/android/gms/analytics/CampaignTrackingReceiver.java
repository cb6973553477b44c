/*
 * Stand-in for play-services-analytics' CampaignTrackingReceiver (see GoogleAnalytics): takes the Play Store's
 * INSTALL_REFERRER broadcast and keeps its referrer, whose campaign parameters the next hit carries.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        if (referrer != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            GoogleAnalytics.getInstance(context).setInstallReferrer(referrer);
        }
    }
}
