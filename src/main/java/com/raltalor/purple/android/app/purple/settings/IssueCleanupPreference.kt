/*
 * Offers a switch that turns issue cleanup on or off and stores its state through the injected
 * data store. After each click, it tells the kiosk settings, used as an IssueCleanupManager, that
 * the setting changed.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.support.v7.preference.R
import android.support.v7.preference.SwitchPreferenceCompat
import android.util.AttributeSet
import com.google.common.base.Preconditions
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.commons.f.ContextUtils
import com.raltalor.purple.android.kiosk.IssueCleanupManager
import com.raltalor.purple.android.kiosk.KioskContext
import javax.inject.Inject

/**
 * Switch preference for the issue cleanup settings, backed by a [SettingsManagerDataStore].
 */
class IssueCleanupPreference @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
        defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore

    @Inject
    lateinit var kioskContext: KioskContext

    init {
        // Must come before the data store assignment, because the lateinit field stays unset until
        // injection fills it.
        performInjection(context)

        preferenceDataStore = settingsManagerDataStore
    }

    /**
     * Informs the kiosk settings after the switch was toggled.
     */
    override fun onClick() {
        // The base click flips and stores the checked state first, unless a change listener
        // rejects the new value, so the manager sees the updated setting.
        super.onClick()
        (kioskContext.kioskSettings as IssueCleanupManager).onIssueCleanupSettingChanged()
    }

    private fun performInjection(context: Context) {
        val activity = ContextUtils.getActivityContext(context)
        // Throws IllegalArgumentException when the hosting activity is not a PurpleBaseActivity.
        Preconditions.checkArgument(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).getFragmentInjector().inject(this)
    }
}
