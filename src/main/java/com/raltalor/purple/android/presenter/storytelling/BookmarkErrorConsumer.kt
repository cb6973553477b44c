/*
 * Logs any Throwable it receives through IssuePagerFragment's logger as a failed update of the
 * bookmark menu item.
 */
package com.raltalor.purple.android.presenter.storytelling

import io.reactivex.functions.Consumer

internal object BookmarkErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        logThrowable(throwable)
    }

    /**
     * The message lambda is evaluated by the logger only when it writes the entry.
     */
    fun logThrowable(throwable: Throwable) {
        IssuePagerFragment.logger.error(throwable) {
            "Could not update bookmark menu item: ${throwable.message}"
        }
    }
}
