/*
 * Lookup table indexed by ConnectivityState ordinal. Wifi maps to 1, while Mobile and Offline stay
 * at the default 0, so only Wifi gets a case of its own.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 13})
public final class ConnectivityStateSwitchMap {
    public static final int[] $SwitchMap$com$raltalor$purple$android$app$purple$connect$composer$ConnectivityLiveData$ConnectivityState = new int[ConnectivityLiveData.ConnectivityState.values().length];

    static {
        $SwitchMap$com$raltalor$purple$android$app$purple$connect$composer$ConnectivityLiveData$ConnectivityState[ConnectivityLiveData.ConnectivityState.Wifi.ordinal()] = 1;
    }
}
