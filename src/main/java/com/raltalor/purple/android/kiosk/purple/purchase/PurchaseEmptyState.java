/*
 * Stateless PurchaseState singleton; the private constructor keeps INSTANCE the only object, so
 * identity comparison works.
 */
package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.kiosk.PurchaseState;

public class PurchaseEmptyState extends PurchaseState {

    public static final PurchaseEmptyState INSTANCE = new PurchaseEmptyState();

    private PurchaseEmptyState() {
    }
}
