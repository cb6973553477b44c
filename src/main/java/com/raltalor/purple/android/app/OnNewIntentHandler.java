package com.raltalor.purple.android.app;

import android.content.Intent;

/**
 * This interface provides methods on child fragments that can be called from their parent fragments to channel
 * a new {@link Intent} down to them.
 */
public interface OnNewIntentHandler {

    /**
     * Called by the parent whenever a new intent was received.
     * @param intent The incoming intent.
     */
    void onNewIntent(Intent intent);

}
