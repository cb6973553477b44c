/*
 * An RxJava error consumer that logs a failure to handle a dialog fragment's dismissal. It writes
 * to KioskSearchFragment's logger and names both the fragment and the result code.
 */
package com.raltalor.purple.android.kiosk.purple.search

import android.support.v4.app.DialogFragment
import io.reactivex.functions.Consumer

class DismissErrorHandler(
    private val fragment: DialogFragment,
    private val code: Int
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        logDismissError(error)
    }

    internal fun logDismissError(error: Throwable) {
        KioskSearchFragment.logger.error(error) { "Could not handle dialog fragment $fragment dismiss with code $code" }
    }

}
