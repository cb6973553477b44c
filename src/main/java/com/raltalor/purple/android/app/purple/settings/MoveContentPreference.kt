/*
 * Lets the user choose a source and a destination storage from two spinners that share one
 * adapter, and enables a move button only when the source holds content that can be moved. The
 * content manager is injected through the hosting activity during construction, so it is ready
 * before any binding. Binding loads the storage paths synchronously, wires up the spinners and the
 * button, and then reapplies any selection kept by onRestoreInstanceState. While the preference is
 * attached, two Rx streams and the listener callbacks refresh the list and the button state.
 * Detaching disposes those streams and unregisters the listener.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceViewHolder
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.google.common.base.Preconditions
import com.raltalor.purple.android.app.purple.AppResources
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.commons.f.ContextUtils
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.content.ContentManagerListener
import com.raltalor.purple.android.content.ContentPackage
import com.raltalor.purple.android.content.ContentPackageState
import com.raltalor.purple.android.content.StoragePath
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import kotlin.math.min
import mu.KLogging

/**
 * When no style is given, the dropdown preference style attribute is used as the default.
 */
class MoveContentPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = AppResources.AttributeIds.dropdownPreferenceStyle,
        defStyleRes: Int = 0) : Preference(context, attrs, defStyleAttr, defStyleRes), AdapterView.OnItemSelectedListener, ContentManagerListener {

    /**
     * Filled by registerWithActivity from the init block; every later method depends on it.
     */
    @Inject
    lateinit var contentManager: ContentManager

    internal var sourceSpinner: Spinner? = null
    internal var destinationSpinner: Spinner? = null
    private var moveContentButton: Button? = null
    internal var storagesAdapter: StoragesAdapter? = null
    /**
     * Holds the restored bundle until the next bind, because the spinners may not exist yet when
     * state is restored.
     */
    private var savedState: Bundle? = null

    init {
        isSelectable = false
        // Throws IllegalArgumentException when the context does not resolve to a
        // PurpleBaseActivity, so this preference cannot be built elsewhere.
        registerWithActivity(context)
        layoutResource = AppResources.LayoutIds.preference_storage_management
        widgetLayoutResource = AppResources.LayoutIds.preference_move_storage_content
    }

    /**
     * Initialized after the init block runs, which works only because init never touches it.
     */
    private val subscriptions = CompositeDisposable()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Paired with removeListener in onDetached.
        contentManager.addListener(this)
        val itemView = holder.itemView
        // The row itself ignores clicks; only the spinners and the button react.
        itemView.setOnClickListener(null)
        itemView.isClickable = false

        // Blocks the calling thread until the path stream completes and collects every path.
        val paths = contentManager.availableStoragePaths.toList().blockingGet()
        val adapter = StoragesAdapter(context, contentManager).apply {
            viewResource = AppResources.LayoutIds.list_item_storage_dropdown
            dropDownResource = AppResources.LayoutIds.list_item_storage_dropdown
            clear()
            addAll(paths)
            notifyDataSetChanged()
        }
        storagesAdapter = adapter
        sourceSpinner = itemView.findViewById<Spinner>(AppResources.ViewIds.spinner_source)?.apply {
            onItemSelectedListener = this@MoveContentPreference
            setAdapter(adapter)
        }
        destinationSpinner = itemView.findViewById<Spinner>(AppResources.ViewIds.spinner_destination)?.apply {
            onItemSelectedListener = this@MoveContentPreference
            setAdapter(adapter)
            // The destination defaults to the second storage so the two spinners start on
            // different entries. With a single path, both stay on index 0 and the button stays
            // disabled.
            if (paths.size > 1) {
                setSelection(1)
            }
        }
        moveContentButton = itemView.findViewById<Button>(AppResources.ViewIds.btn_move_content)?.apply {
            // Starts disabled; updateButtonState enables it once the selections are evaluated.
            isEnabled = false
            setOnClickListener(MoveDialogClickListener(this, this@MoveContentPreference, adapter))
        }
        // Runs after the adapter is filled so the saved paths can be matched to list entries.
        savedState?.let { restoreState(it) }
    }

    override fun onAttached() {
        super.onAttached()

        // A storage change reloads the whole list before the button is recomputed.
        contentManager.storagePathChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateStoragePaths()
                    updateButtonState()
                }
                .addTo(subscriptions)

        // A package change only redraws the existing entries, since the paths themselves are
        // unchanged.
        contentManager.contentPackageChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    storagesAdapter?.notifyDataSetChanged()
                    updateButtonState()
                }
                .addTo(subscriptions)
    }

    override fun onDetached() {
        subscriptions.dispose()
        contentManager.removeListener(this)
        super.onDetached()
    }

    override fun onSaveInstanceState(): Parcelable {
        val parcelable = super.onSaveInstanceState()
        // The spinners are saved by storage path, not by position, so they can be matched again
        // after the list is rebuilt. A missing spinner or item is stored as null.
        val sourceName = sourceSpinner?.run {
            storagesAdapter?.getItem(this.selectedItemPosition)?.path
        }
        val destName = destinationSpinner?.run {
            storagesAdapter?.getItem(this.selectedItemPosition)?.path
        }
        val state = Bundle()
        state.run {
            putParcelable(STATE_PARENT_STATE, parcelable)
            putString(STATE_SOURCE_ID, sourceName)
            putString(STATE_DESTINATION_ID, destName)
        }
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state != null) {
            // Assumes any non-null state is the Bundle built by onSaveInstanceState; any other
            // Parcelable would fail the cast.
            val bundle = state as Bundle?
            super.onRestoreInstanceState(bundle!!.getParcelable<Parcelable>(STATE_PARENT_STATE))
            savedState = bundle
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Both spinners share this listener, so the view id tells them apart.
        if (parent.id == AppResources.ViewIds.spinner_source || parent.id == AppResources.ViewIds.spinner_destination) {
            updateButtonState()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onContentPackageStateChanged(contentPackage: ContentPackage, oldState: ContentPackageState, newState: ContentPackageState, extra: Any?) {
        storagesAdapter?.notifyDataSetChanged()
        updateButtonState()
    }

    override fun onDownloadProgress(contentPackage: ContentPackage, percentageDone: Int, bytesPerSecond: Long, remainingSeconds: Long) {}

    override fun onPostProcessingProgress(contentPackage: ContentPackage, percentageDone: Int, bytesPerSecond: Long, remainingSeconds: Long) {}

    private fun registerWithActivity(context: Context) {
        val activity = ContextUtils.getActivityContext(context)
        Preconditions.checkArgument(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).fragmentInjector.inject(this)
    }

    // The move button is enabled only when source and destination differ and the source
    // holds completely downloaded, non-promo packages without a pending download.
    internal fun updateButtonState() {
        val button = moveContentButton ?: return
        val source = sourceSpinner ?: return
        val sourceCount = source.adapter?.count ?: 0
        // Clamps the position into the adapter range. For example, count 3 with position 5 gives
        // 2, and count 0 or position -1 gives 0.
        val selectedIndex = min(sourceCount - 1, source.selectedItemPosition).coerceAtLeast(0)
        // Compares the destination position with the clamped source index: source 0 and
        // destination 0 give true, which disables the button. Without a destination spinner the
        // value is false.
        val destinationSelected = destinationSpinner?.let { it.selectedItemPosition == selectedIndex } ?: false
        // Null when the adapter has no item at that index, which yields an empty package list and
        // a disabled button.
        val sourceStorage = source.getItemAtPosition(selectedIndex) as? StoragePath
        val availableContentPackages = sourceStorage?.run {
            contentManager.getContentPackages(this)
                    .filter { ContentPackagePromoKt.isPromoContent(it).not() }
                    .filter { contentManager.getContentPackageState(sourceStorage, it) == ContentPackageState.DOWNLOAD_COMPLETE }
                    .filterNot { it.isExcludedFromMove }
        } ?: emptyList()
        val enableButton = destinationSelected.not() && availableContentPackages.isNotEmpty()
        button.isEnabled = enableButton
    }

    internal fun updateStoragePaths() {
        val adapter = storagesAdapter ?: return
        // Uses the same blocking load as onBindViewHolder; the spinners keep their positions, not
        // their paths.
        val paths = contentManager.availableStoragePaths.toList().blockingGet()
        adapter.clear()
        adapter.addAll(paths)
        adapter.notifyDataSetChanged()
    }

    private fun restoreState(bundle: Bundle) {
        val source = bundle.getString(STATE_SOURCE_ID)
        val destination = bundle.getString(STATE_DESTINATION_ID)
        // Does nothing when no adapter has been bound yet.
        val items = storagesAdapter?.getItems() ?: return
        // Each spinner is matched by path; indexOfFirst returns -1 when the saved path is no
        // longer listed.
        sourceSpinner?.setSelection(items.indexOfFirst {
            it.path == source
        })
        destinationSpinner?.setSelection(items.indexOfFirst {
            it.path == destination
        })
    }

    /**
     * Keys used in the Bundle written by onSaveInstanceState and read by onRestoreInstanceState
     * and restoreState.
     */
    companion object : KLogging() {

        const val STATE_PARENT_STATE: String = "superState"
        const val STATE_SOURCE_ID: String = "source"
        const val STATE_DESTINATION_ID: String = "dest"
    }
}
