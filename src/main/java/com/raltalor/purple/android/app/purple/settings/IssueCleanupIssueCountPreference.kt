/*
 * Edits the maximum issue count used by issue cleanup through a dialog-style preference whose
 * value is kept as a string but stored as an int. At construction it injects its dependencies from
 * the hosting activity, routes storage through the injected data store and loads the current count
 * from the kiosk settings. Every assignment to text strips leading zeros, refreshes the summary,
 * stores the number and tells dependents when their disabled state flips. Bound title and summary
 * views are dimmed whenever a dependency disables this preference.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.preference.DialogPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceViewHolder
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import com.google.common.base.Preconditions
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.f.ContextUtils
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.kiosk.KioskContext
import javax.inject.Inject
import mu.KLogging

/**
 * Preference implementation for the issue cleanup issue count setting.
 * It uses a [SettingsManagerDataStore] as its preference data store.
 */
class IssueCleanupIssueCountPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.editTextPreferenceStyle,
        defStyleRes: Int = 0
) : DialogPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Filled by performInjection during init, so it must not be read before that call.
     */
    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var kioskContext: KioskContext

    /**
     * Null until the first bind, so alpha changes before then are skipped.
     */
    private var titleTextView: TextView? = null
    private var summaryTextView: TextView? = null

    /**
     * Value of the issue count setting. Setting it trims '0' characters, updates the summary
     * and persists the value as int.
     */
    var text: String = ""
        set(value) {
            // Taken before the change so the later comparison can tell whether dependents need to
            // hear about it.
            val disableDepdendentsState = shouldDisableDependents()
            // For example "0025" becomes "25", and 25 is what gets stored.
            field = value.trimStart('0')
            summary = field
            persistInt(text.toInt())
            // Dependents are notified only when the disabled state really changed, such as going
            // from empty to "5".
            val disableDepdendentsStateAsync = shouldDisableDependents()
            if (disableDepdendentsStateAsync != disableDepdendentsState) {
                notifyDependencyChange(disableDepdendentsStateAsync)
            }
        }

    /**
     * Injection must run first, because the lateinit fields read below throw until it has filled
     * them.
     */
    init {
        performInjection(context)
        preferenceDataStore = settingsManagerDataStore

        // Throws ClassCastException when the kiosk settings are not an IssueCleanupManager.
        val settingsValue = (kioskContext.kioskSettings as IssueCleanupManager).maxIssueCount.toString()
        text = settingsValue
        summary = settingsValue
    }

    /**
     * Keeps the title and summary views so updateEnabledState can change their alpha later.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        titleTextView = holder.itemView.findViewById(android.R.id.title)
        summaryTextView = holder.itemView.findViewById(android.R.id.summary)
        updateEnabledState(isEnabled)
    }

    /**
     * A missing default attribute gives null; a non-numeric one throws NumberFormatException.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Int? {
        return a.getString(index)?.toInt()
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // The stored int wins over the default, so a saved 12 shows as "12" even when the XML
        // default is 5.
        text = getPersistedInt(defaultValue as Int).toString()
        super.onSetInitialValue(defaultValue)
    }

    override fun onDependencyChanged(dependency: Preference?, disableDependent: Boolean) {
        super.onDependencyChanged(dependency, disableDependent)
        updateEnabledState(!disableDependent)
    }

    /**
     * Dependents are disabled if the text value is empty or if the default check disables them.
     */
    override fun shouldDisableDependents(): Boolean {
        return TextUtils.isEmpty(text) || super.shouldDisableDependents()
    }

    /**
     * A persistent value can already be reloaded from storage, so text is put into the saved state
     * only when the preference is not persistent.
     */
    override fun onSaveInstanceState(): Parcelable {
        return if (isPersistent) {
            super.onSaveInstanceState()
        } else {
            SavedState(super.onSaveInstanceState()).apply {
                text = this@IssueCleanupIssueCountPreference.text
            }
        }
    }

    /**
     * Only a SavedState carries text; any other state goes straight to the base class.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            text = state.text
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Fields must be read from the parcel in the same order writeToParcel writes them: base state
     * first, then text.
     */
    private class SavedState : BaseSavedState {
        internal var text: String = ""

        constructor(source: Parcel) : super(source) {
            // A null string in the parcel becomes an empty text.
            text = source.readString() ?: ""
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /** A count the dialog may save: a whole number above zero. */
    fun isValid(value: String): Boolean = (value.trim().toIntOrNull() ?: 0) > 0

    private fun performInjection(context: Context) {
        val activity = ContextUtils.getActivityContext(context)
        // Guava throws IllegalArgumentException when the preference is created outside a
        // PurpleBaseActivity.
        Preconditions.checkArgument(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).getFragmentInjector().inject(this)
    }

    /**
     * Uses full opacity when enabled and DISABLED_ALPHA when not.
     */
    private fun updateEnabledState(enabled: Boolean) {
        val alpha = if (enabled) {
            1f
        } else {
            DISABLED_ALPHA
        }
        titleTextView?.alpha = alpha
        summaryTextView?.alpha = alpha
    }

    /**
     * KLogging gives this class a logger.
     */
    companion object : KLogging() {
        private const val DISABLED_ALPHA = 0.3f
    }
}
