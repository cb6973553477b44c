package com.raltalor.purple.android.kiosk.purple.events.kiosk.subscriptions;

import com.raltalor.purple.android.kiosk.analytics.view.KioskTrackViewEvent;

/**
 * Tracked when the screen that manages the subscriptions (the store's subscriptions, the codes and the login) is shown.
 */
public class ManageSubscriptionsShownEvent extends KioskTrackViewEvent {

    public ManageSubscriptionsShownEvent() {
        super("KIOSK_MANAGE_SUBSCRIPTIONS");
    }
}
