/*
 * An RxJava error consumer that logs search state update failures through KioskSearchFragment's
 * logger.
 */
package com.raltalor.purple.android.kiosk.purple.search

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        logError(error)
    }

    internal fun logError(error: Throwable) {
        // The provider is passed as a lambda, so the message text is built only when the logger
        // actually asks for it.
        KioskSearchFragment.logger.error(error, ErrorMessageProvider(error))
    }

    internal class ErrorMessageProvider(
        private val error: Throwable
    ) : () -> (String) {

        override fun invoke(): String {
            return buildErrorMessage()
        }

        internal fun buildErrorMessage(): String {
            return "Error during search state update: ${error.message}"
        }

    }

}
