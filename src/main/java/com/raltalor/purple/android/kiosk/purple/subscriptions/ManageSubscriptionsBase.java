package com.raltalor.purple.android.kiosk.purple.subscriptions;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

/**
 * The subscription that stands for the user's subscription and coupon codes (product id
 * "subscriptionCode"): what the backend grants for the codes is held as access through codes.
 */
public class ManageSubscriptionsBase extends Subscription {

    public ManageSubscriptionsBase() {
        super();
    }
}
