/*
 * Records when each downloaded issue was last accessed and deletes the least recently accessed
 * ones beyond a maximum count. Access times sit in a private preferences file, one entry per
 * issue, and the set of currently open issues is held in memory. Storage events reach this class
 * because it registers itself in `init`: a queued download stamps an access time, a completed
 * download triggers cleanup, and an unavailable package clears the issue's state. Cleanup runs
 * only when both the kiosk configuration flag and the user setting are on.
 */
package com.raltalor.purple.android.kiosk.purple

import android.app.Application
import android.content.Context
import android.support.v4.app.Fragment
import com.raltalor.purple.android.app.SettingsManager
import com.raltalor.purple.android.app.bookmarks.BookmarkManager
import com.raltalor.purple.android.app.purple.AppResources.StringResources
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService
import com.raltalor.purple.android.content.ContentManagerListener
import com.raltalor.purple.android.content.ContentPackage
import com.raltalor.purple.android.content.ContentPackageState
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.kiosk.IssueStorage
import com.raltalor.purple.android.kiosk.IssueState
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.kiosk.purple.model.IdConverter
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import mu.KLogging
import java.util.Date

/**
 * Manager for automatic deletion of old issues.
 */
class PurpleIssueCleanupManager(
    private val application: Application,
    private val issueContentManager: IssueStorage,
    private val kioskConfigurationManager: KioskAppConfig,
    private val settingsManager: SettingsManager,
    private val bookmarkManager: BookmarkManager,
    private val kioskManager: KioskManager
) : ContentManagerListener, IssueCleanupManager {

    companion object : KLogging()

    /**
     * Holds the access timestamps under keys from getAccessTimestampKey, kept apart from the app
     * settings in the "issue_cleanup_manager" preferences file.
     */
    private val persistentDataService: SimplePersistentDataService

    /**
     * Issue ids that are open now and so are never cleanup candidates; a list, so opening an issue
     * twice needs two removals before it can be deleted.
     */
    private val openedIssues = mutableListOf<String>()

    init {
        val resources = application.resources
        val defaultSharedPreferences = application.getSharedPreferences("issue_cleanup_manager", Context.MODE_PRIVATE)
        persistentDataService = SimplePersistentDataService(resources, defaultSharedPreferences)

        // Runs after persistentDataService is assigned, because storage callbacks write timestamps
        // through it.
        issueContentManager.addListener(this)
    }

    override val issueCleanupEnabled: Boolean
        get() = kioskConfigurationManager.isAutodeleteIssuesEnabled

    override val issueCleanupEnabledByUser: Boolean
        get() = settingsManager.getBooleanSetting(StringResources.pref_kiosk_issue_cleanup_enabled, false)

    /**
     * Falls back to the configured default until the user picks a count.
     */
    override val maxIssueCount: Int
        get() = settingsManager.getIntegerSetting(
                StringResources.pref_kiosk_issue_cleanup_max_issue_count,
                kioskConfigurationManager.autodeleteIssuesDefaultMaxCount
        )

    override fun shouldShowInfoDialog(): Boolean {
        if (issueCleanupEnabled && !issueCleanupInfoDialogShown) {
            val kioskIssueCleanupDefaultMaxIssueCount = kioskConfigurationManager.autodeleteIssuesDefaultMaxCount
            // Loads the kiosk and bookmarks with blocking calls, so this check does I/O on the
            // calling thread.
            val deletableIssueCount = issueCleanupSequence().count()
            // Offers the dialog once the next download would reach the limit, e.g. default max 5
            // with 4 deletable issues gives 4 + 1 >= 5, true.
            return deletableIssueCount + 1 >= kioskIssueCleanupDefaultMaxIssueCount
        } else {
            return false
        }
    }

    override fun createInfoDialogFragment(): Fragment {
        // The dialog gets an empty argument bundle.
        return IssueCleanupInfoDialogFragment().apply { arguments = android.os.Bundle() }
    }

    override fun enableWithDefaultSettings() {
        // Marked first, so accepting the defaults also stops the dialog being offered again.
        setInfoDialogShown()
        settingsManager.setBooleanSetting(StringResources.pref_kiosk_issue_cleanup_enabled, true)
        settingsManager.setIntegerSetting(
                StringResources.pref_kiosk_issue_cleanup_max_issue_count,
                kioskConfigurationManager.autodeleteIssuesDefaultMaxCount)
    }

    override fun setInfoDialogShown() {
        issueCleanupInfoDialogShown = true
    }

    /**
     * Persisted as a setting; the private setter means only setInfoDialogShown can change it.
     */
    override var issueCleanupInfoDialogShown: Boolean
        get() = settingsManager.getBooleanSetting(StringResources.pref_kiosk_issue_cleanup_info_shown, false)
        private set(value) {
            settingsManager.setBooleanSetting(StringResources.pref_kiosk_issue_cleanup_info_shown, value)
        }

    fun updateIssueAccessTimestamp(issueId: String) {
        logger.debug(IssueAccessLogMessage(issueId))
        persistentDataService.store(getAccessTimestampKey(issueId), System.currentTimeMillis())
    }

    fun getIssueAccessTimestamp(issue: Issue): Long {
        // An issue never opened or queued ranks by its publication date, compared against the
        // stored millisecond access times of the others.
        return persistentDataService.restore(getAccessTimestampKey(issue.issueId), issue.publicationDate.time)
    }

    override fun onIssueOpen(issueId: String) {
        openedIssues.add(issueId)
        updateIssueAccessTimestamp(issueId)
    }

    override fun onIssueClose(issueId: String) {
        openedIssues.remove(issueId)
    }

    // Turned on, the issues beyond the maximum go at once (off the main thread: the cleanup reads the kiosk and the
    // bookmarks); either way the user made the choice the info dialog would offer.
    override fun onIssueCleanupSettingChanged() {
        setInfoDialogShown()
        if (issueCleanupEnabled && issueCleanupEnabledByUser) {
            Completable.fromAction { startIssueCleanup() }
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { logger.error(it) { "Issue cleanup failed" } })
        }
    }

    override fun onContentPackageStateChanged(contentPackage: ContentPackage, oldState: ContentPackageState, newState: ContentPackageState, extra: Any?) {
        when (newState) {
            ContentPackageState.DOWNLOAD_QUEUED -> {
                // A queued download counts as an access, so a new issue ranks newest and survives
                // the cleanup its own completion triggers.
                updateIssueAccessTimestamp(IdConverter.convert(contentPackage.id))
            }
            ContentPackageState.DOWNLOAD_COMPLETE -> {
                if (issueCleanupEnabled && issueCleanupEnabledByUser) {
                    // Unlike a settings change, this cleanup runs synchronously on the thread that
                    // delivers the storage callback.
                    startIssueCleanup()
                }
            }
            ContentPackageState.UNAVAILABLE -> {
                val issueId = IdConverter.convert(contentPackage.id)
                // Clearing the open marker and the timestamp means a re-download starts with no
                // access history.
                openedIssues.remove(issueId)
                persistentDataService.remove(getAccessTimestampKey(issueId))
            }
            else -> {
                // no-op
            }
        }
    }

    override fun onDownloadProgress(contentPackage: ContentPackage, percentageDone: Int, bytesPerSecond: Long, remainingSeconds: Long) {
    }

    override fun onPostProcessingProgress(contentPackage: ContentPackage, percentageDone: Int, bytesPerSecond: Long, remainingSeconds: Long) {
    }

    private fun startIssueCleanup() {
        logger.debug { "startIssueCleanup, openIssues: $openedIssues" }
        // The sequence is ordered newest access first, so dropping the first maxIssueCount leaves
        // the oldest; with max 3 and 5 candidates, the 2 least recent are deleted. `drop` throws
        // for a negative count.
        issueCleanupSequence().drop(maxIssueCount).forEach {
            logger.debug(CleanupLogMessage(it))
            // Each deletion is started without waiting for it to finish.
            kioskManager.deleteIssue(it).subscribe()
        }
    }

    // Downloaded issues that may be deleted, most recently accessed first.
    private fun issueCleanupSequence(): Sequence<Issue> {
        val defaultStoragePath = issueContentManager.defaultStoragePath
        // Blocks until the kiosk catalog loads, so this must not run on the main thread.
        val kiosk = kioskManager.loadKiosk().blockingGet()
        return issueContentManager.getContents(defaultStoragePath)
                .asSequence()
                .map { kiosk.findIssueById(IdConverter.convert(it.id)) }
                .filterIsInstance<Issue>()
                .filterNot { it.issueId in openedIssues }
                .filterNot { it.edition.isChannel() }
                .filter { issueContentManager.getIssueState(it) in listOf(IssueState.CURRENT, IssueState.OUTDATED) }
                .filterNot { bookmarkManager.searchBookmarks(it.url).blockingFirst().isNotEmpty() }
                .sortedByDescending { getIssueAccessTimestamp(it) }
    }

    private fun getAccessTimestampKey(issueId: String): String {
        // Built from IdConverter.extractIssueId, so open, queued-download and unavailable events
        // share one entry whenever their ids extract to the same value.
        return IdConverter.extractIssueId(issueId) + "_access"
    }

    private fun Catalog.findIssueById(issueId: String): Publication? {
        return IssueUtils.findIssueById(this, issueId)
    }

    private fun Publication2?.isChannel(): Boolean {
        return IssueUtils.isChannel(this)
    }

}

/**
 * Passed to the logger as a lambda, so the string is only built when debug logging is enabled.
 */
private class CleanupLogMessage(private val issue: Issue) : () -> String {
    override fun invoke(): String {
        return "deleting: { issueId: ${issue.issueId} }"
    }
}

private class IssueAccessLogMessage(private val issueId: String) : () -> String {
    override fun invoke(): String {
        // The Date is taken when the message is built, which can differ slightly from the stored
        // timestamp.
        return "access { issueId: $issueId, timestamp: ${Date()} }"
    }
}
