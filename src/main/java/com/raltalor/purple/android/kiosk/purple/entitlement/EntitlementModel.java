/*
 * Entitlement model with no members of its own beyond those of Subscription.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

public class EntitlementModel extends Subscription {

    public EntitlementModel() {
        super();
    }
}
