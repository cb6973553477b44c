/*
 * Lazily formats restored purchases; a null list prints as null.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

class RestoredPurchasesLog(private val purchases: List<Any?>?) : () -> String {

    override fun invoke(): String {
        return "Restored purchases: $purchases"
    }

}
