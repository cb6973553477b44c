/*
 * Stateless PurchaseState singleton; the private constructor keeps INSTANCE the only object, so
 * identity comparison works.
 */
package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.kiosk.PurchaseState;

public class PurchaseLoadingState extends PurchaseState {

    public static final PurchaseLoadingState INSTANCE = new PurchaseLoadingState();

    private PurchaseLoadingState() {
    }
}
