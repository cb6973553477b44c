/*
 * Empty abstract base type returned by StoreManager.getPurchaseState.
 */
package com.raltalor.purple.android.kiosk;

public abstract class PurchaseState {
}
