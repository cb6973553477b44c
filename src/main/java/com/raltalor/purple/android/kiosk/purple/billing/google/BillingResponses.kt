package com.raltalor.purple.android.kiosk.purple.billing.google

import android.os.Bundle

private const val KEY_RESPONSE_CODE = "RESPONSE_CODE"

/**
 * Google Play's answer code in a response bundle; an absent code means OK, and older Play Store
 * versions send it as a Long.
 */
internal fun responseCode(bundle: Bundle): Int {
    val code = bundle.get(KEY_RESPONSE_CODE)
    return when (code) {
        null -> GooglePlayBilling.BILLING_RESPONSE_RESULT_OK
        is Int -> code
        is Long -> code.toInt()
        else -> throw IllegalArgumentException("Unexpected type for bundle response code: ${code.javaClass.name}")
    }
}

internal fun isSuccess(bundle: Bundle): Boolean = responseCode(bundle) == GooglePlayBilling.BILLING_RESPONSE_RESULT_OK
