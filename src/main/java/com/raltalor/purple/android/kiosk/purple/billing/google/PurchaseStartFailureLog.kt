/*
 * Lazily formats a log message for a purchase intent that failed to send.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import android.content.IntentSender

class PurchaseStartFailureLog(private val e: IntentSender.SendIntentException) : () -> String {
    override fun invoke(): String {
        return "Could not start purchase: ${e.message}"
    }

}
