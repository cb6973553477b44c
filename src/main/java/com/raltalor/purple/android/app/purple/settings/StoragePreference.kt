/*
 * Lets the user pick a content storage path from a drop-down whose entries and stored values are
 * both path strings. Dependencies are injected from the hosting PurpleBaseActivity inside
 * createAdapter, before the init block fills the adapter once by blocking on ContentManager. While
 * attached, the preference refreshes the adapter on storage path or content package changes and
 * drops those subscriptions on detach. Setting a value resolves it to a storage path and, if that
 * path is available, clears the missing-path warning flag.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.support.annotation.AttrRes
import android.support.annotation.StyleRes
import android.support.v7.preference.DropDownPreference
import android.util.AttributeSet
import com.raltalor.purple.android.app.SettingsManager
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.f.ContextUtils
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.kiosk.KioskManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import mu.KLogging

class StoragePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = R.attr.dropdownPreferenceStyle, @StyleRes defStyleRes: Int = 0) : DropDownPreference(context, attrs, defStyleAttr, defStyleRes) {

    companion object : KLogging()

    @Inject
    lateinit var settingsManager: SettingsManager

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var contentManager: ContentManager

    @Inject
    lateinit var kioskManager: KioskManager

    /**
     * Assigned in createAdapter during the super constructor, so it is set before init uses it.
     */
    private lateinit var storagesAdapter: StoragesAdapter

    /**
     * Holds only the attach-time subscriptions; clear() in onDetached leaves it usable for a later
     * attach.
     */
    private val subscriptions = CompositeDisposable()

    init {
        // The value is persisted through the injected data store instead of the default shared
        // preferences.
        preferenceDataStore = settingsManagerDataStore
        setLayoutResource(R.layout.preference_storage)
        initAdapter()
    }

    // Called from the super constructor, so injection happens before the init block runs
    override fun createAdapter(): StoragesAdapter {
        performInjection(context)
        storagesAdapter = StoragesAdapter(context, contentManager)

        return storagesAdapter
    }

    /**
     * Entries and entry values are the same list in the same order, so index i names and stores
     * adapter item i.
     */
    override fun getEntries(): Array<CharSequence> {
        return storagesAdapter.getItems()
                .map { it.path }
                .toTypedArray()
    }

    override fun getEntryValues(): Array<CharSequence> {
        return storagesAdapter.getItems()
                .map { it.path }
                .toTypedArray()
    }

    override fun onAttached() {
        super.onAttached()
        // Both streams are observed on the main thread because notifyDataSetChanged updates views.
        subscriptions += contentManager.storagePathChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    storagesAdapter.notifyDataSetChanged()
                }

        subscriptions += contentManager.contentPackageChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    storagesAdapter.notifyDataSetChanged()
                }
    }

    override fun setValue(value: String?) {
        super.setValue(value)

        value?.let {
            // Errors from this lookup go to ErrorLogger. An empty Optional leaves the warning flag
            // unchanged.
            contentManager.getStoragePath(value).subscribe({ newStoragePathOptional ->
                if (newStoragePathOptional.isPresent) {
                    // This blocks the thread that runs the callback until the availability check
                    // returns; despite its name the result is a Boolean.
                    val storagePath = contentManager.isStoragePathAvailable(newStoragePathOptional.get()).blockingGet()
                    if (storagePath) {
                        // Allow the missing path warning to be shown again
                        settingsManager.setBooleanSetting(R.string.pref_storage_missing_path_warning_shown, false)
                    }
                }

            }, ErrorLogger)
        }
    }

    override fun onDetached() {
        // Subscriptions are cleared before the superclass detach runs.
        subscriptions.clear()
        super.onDetached()
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            logger.error(throwable) { "Error setting storage path: $throwable" }
        }
    }

    private fun performInjection(context: Context) {
        val activity = ContextUtils.getActivityContext(context)
        // Throws IllegalArgumentException with this message when the context does not resolve to a
        // PurpleBaseActivity.
        com.google.common.base.Preconditions.checkArgument(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).fragmentInjector.inject(this)
    }

    private fun initAdapter() {
        // Collects every storage path synchronously on the constructing thread.
        val storagePaths = contentManager.getStoragePaths()
                .toList()
                .blockingGet()

        storagesAdapter.clear()
        storagesAdapter.addAll(storagePaths)
        storagesAdapter.notifyDataSetChanged()

        // Tells the preference to redraw with the newly loaded entries.
        notifyChanged()

        // With exactly one path there is nothing to choose, so the preference is disabled and
        // hidden; zero or several paths leave it shown.
        if (storagePaths.size == 1) {
            // Only a single storage path is available
            isEnabled = false
            isVisible = false
        }
    }
}
