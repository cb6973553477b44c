/*
 * Lazily formats a getPurchases failure message from a bundle.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import android.os.Bundle

class GetPurchasesFailureLog(private val bundle: Bundle) : () -> String {

    override fun invoke(): String {
        // A missing RESPONSE_CODE reads as 0.
        return "getPurchases failed with error ${bundle.getInt("RESPONSE_CODE")}"
    }
}
