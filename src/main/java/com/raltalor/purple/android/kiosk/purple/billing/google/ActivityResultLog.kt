/*
 * Defers building a log message for an activity result until invoked.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google

import android.content.Intent

class ActivityResultLog(
    private val requestCode: Int,
    private val resultCode: Int,
    private val data: Intent?
) : () -> String {
    override fun invoke(): String {
        // A null data prints as null.
        return "handleActivityResult[requestCode=$requestCode, resultCode=$resultCode, data=$data]"
    }

}
