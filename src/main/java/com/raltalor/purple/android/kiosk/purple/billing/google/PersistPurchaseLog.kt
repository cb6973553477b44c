/*
 * Lazily formats a log message for persisting a purchase.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

class PersistPurchaseLog(private val purchaseResult: PurchaseResult) : () -> String {

    override fun invoke(): String {
        // Throws ClassCastException unless purchaseResult is PurchaseData.
        return "Persisting purchase data for ${(purchaseResult as PurchaseResult.PurchaseData).productId}"
    }

}
