package com.raltalor.purple.android.kiosk

import android.support.v4.app.Fragment

/**
 * Deletes old issues automatically once more than [maxIssueCount] are downloaded (when the app allows it and the
 * user turned it on), and tells the user about it once, before a download would make it happen.
 */
interface IssueCleanupManager : DownloadState {

    /** Whether the app allows the automatic deletion. */
    val issueCleanupEnabled: Boolean

    /** Whether the user turned the automatic deletion on. */
    val issueCleanupEnabledByUser: Boolean

    /** How many downloaded issues are kept. */
    val maxIssueCount: Int

    val issueCleanupInfoDialogShown: Boolean

    fun shouldShowInfoDialog(): Boolean

    fun createInfoDialogFragment(): Fragment

    fun enableWithDefaultSettings()

    fun setInfoDialogShown()

    /** An issue was opened in the reader: it isn't deleted while open. */
    fun onIssueOpen(issueId: String)

    fun onIssueClose(issueId: String)

    /** The user turned the automatic deletion on or off in the settings. */
    fun onIssueCleanupSettingChanged()

    override fun hasPending(): Boolean = shouldShowInfoDialog()

    override fun poll(): Fragment = createInfoDialogFragment()

    override fun enableAutoDelete() = enableWithDefaultSettings()

    override fun disableAutoDelete() = setInfoDialogShown()
}
