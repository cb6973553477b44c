package com.raltalor.purple.android.kiosk.purple;

/**
 * Posted on the kiosk fragments' event bus when the user's subscriptions changed (a subscription code was
 * activated, purchases were restored): the screens that show the purchase options update their state.
 */
public final class KioskPlaceholder {

    @Override
    public String toString() {
        return "KioskPlaceholder{subscription status changed}";
    }
}
