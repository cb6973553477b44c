package com.raltalor.purple.storytellingengine.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device can reach the network, so that remote widget content is only fetched when it can.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(final Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
