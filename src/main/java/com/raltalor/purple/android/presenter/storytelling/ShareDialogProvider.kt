/*
 * Supplies a multi-page share dialog for the given alias whenever FragmentTransactions asks its
 * DialogFactory for a dialog.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.support.v4.app.DialogFragment
import com.raltalor.purple.android.commons.ui.FragmentTransactions
import com.raltalor.purple.android.presenter.storytelling.multipageshare.MultiPageShareDialogFragment

internal class ShareDialogProvider(private val alias: String) : FragmentTransactions.DialogFactory {
    override fun get(): DialogFragment {
        return createShareDialog()
    }

    /**
     * Returns the concrete dialog type to direct callers, while get exposes the same dialog as a
     * DialogFragment.
     */
    fun createShareDialog(): MultiPageShareDialogFragment {
        return MultiPageShareDialogFragment.newInstance(alias)
    }
}
