/*
 * Builds the settings screen from preference XML resources, adding the tracking section only when
 * tracking is ready and the storage section only for kiosk apps. The managers are taken from the
 * host activity's component when the fragment attaches. From onStart to onStop the fragment
 * listens for storage path changes and re-runs one routine that shows or hides the storage and
 * issue-cleanup preferences. The issue-cleanup count preference opens its own dialog, and every
 * other preference uses the library's default dialog.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.os.Bundle
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.PreferenceScreen
import com.raltalor.purple.android.app.purple.HasPurpleActivityComponent
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.config.AppConfig as AppConfigurationManager
import com.raltalor.purple.android.app.tracking.TrackingManager
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.purple.AppType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import mu.KLogging

class SettingsFragment : PreferenceFragmentCompat() {
    companion object : KLogging() {
        /**
         * Tag under which the open preference dialog is shown, so an existing dialog can be found
         * before another is created.
         */
        const val TAG_DIALOG_FRAGMENT = "android.support.v14.preference.PreferenceFragment.DIALOG"
    }

    /**
     * Set by performInjection; reading any injected field before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentManager: ContentManager

    lateinit var trackingManager: TrackingManager

    lateinit var appConfigurationManager: AppConfigurationManager

    lateinit var kioskContext: KioskContext

    private lateinit var purpleActivityComponent: PurpleActivityComponent

    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        // Injection comes first, so the managers are set by the time creation reaches
        // onCreatePreferences.
        performInjection(context)
        super.onAttach(context)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Both sections can be added; if neither is, no screen is set, which is why
        // updatePreferenceVisibility checks preferenceScreen for null.
        if (trackingManager.isReady()) {
            addPreferencesFromResource(R.xml.settings_tracking)
        }
        if (appConfigurationManager.appType == AppType.KIOSK) {
            addPreferencesFromResource(R.xml.settings_storage)
        }

        // a given key selects a nested screen as the new root
        rootKey?.let {
            // The key must name a nested PreferenceScreen, otherwise the cast throws.
            preferenceScreen.findPreference(it)?.let { newRoot ->
                preferenceScreen = newRoot as PreferenceScreen
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs once straight away so the screen is correct before any path change is emitted.
        updatePreferenceVisibility()

        disposables += contentManager.storagePathChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updatePreferenceVisibility()
                }
    }

    override fun onResume() {
        super.onResume()
        activity?.actionBar?.setTitle(preferenceScreen.getTitle())
    }

    override fun onStop() {
        // clear() rather than dispose() keeps the container usable, so the next onStart can
        // subscribe again.
        disposables.clear()
        super.onStop()
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is IssueCleanupIssueCountPreference) {
            // If a dialog with this tag is already showing, for example after a double tap, no
            // second one is opened.
            if (requireFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT) == null) {
                val dialogFragment = IssueCleanupIssueCountPreferenceDialogFragment.newInstance(preference.key)
                dialogFragment.setTargetFragment(this, 0)
                dialogFragment.show(requireFragmentManager(), TAG_DIALOG_FRAGMENT)
            }
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    private fun performInjection(context: Context) {
        (context as HasPurpleActivityComponent).purpleActivityComponent.run {
            purpleActivityComponent = this
            this.inject(this@SettingsFragment)
        }
    }

    private fun updatePreferenceVisibility() {
        preferenceScreen?.let { screen ->
            val enableDownload = appConfigurationManager.isKioskExternalStorageEnabled()

            val default = screen.findPreference(getString(R.string.pref_settings_default_storage))
            default?.run {
                isVisible = enableDownload
                isEnabled = enableDownload
            }

            // toList waits for the path stream to complete, and blockingGet blocks the calling
            // thread until it does.
            val issues = contentManager.getAvailableStoragePaths().toList().blockingGet()
            // With one storage path the move screen is hidden; with two paths and external storage
            // enabled it is shown and enabled.
            val moveIssuesEnabled = issues.size > 1 && enableDownload
            val move = screen.findPreference(getString(R.string.pref_screen_storage_move))
            move?.run {
                isVisible = moveIssuesEnabled
                isEnabled = moveIssuesEnabled
            }

            val cleanupEnabled = (kioskContext.kioskSettings as IssueCleanupManager).issueCleanupEnabled
            val cleanup = screen.findPreference(getString(R.string.pref_kiosk_issue_cleanup_enabled))
            cleanup?.run {
                // Both cleanup preferences are only shown or hidden here; their enabled state is
                // left as it is.
                isVisible = cleanupEnabled
            }

            val cleanupMaxIssueCount = screen.findPreference(getString(R.string.pref_kiosk_issue_cleanup_max_issue_count))
            cleanupMaxIssueCount?.run {
                isVisible = cleanupEnabled
            }
        }
    }
}
