/*
 * A settings switch that reads and writes its value through the injected SettingsManagerDataStore,
 * and is hidden unless tracking or crash reporting is available. The constructor injects the
 * fields first, then sets the data store and visibility from them. It must be inflated under a
 * PurpleBaseActivity.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.support.v7.preference.R
import android.support.v7.preference.SwitchPreferenceCompat
import android.util.AttributeSet
import com.google.common.base.Preconditions
import com.raltalor.purple.android.app.purple.AppResources.BoolResources
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.app.tracking.TrackingManager
import com.raltalor.purple.android.commons.f.ContextUtils
import javax.inject.Inject

class TrackingPreference : SwitchPreferenceCompat {

    @Inject
    lateinit var settingsManagerDataStore: SettingsManagerDataStore
    @Inject
    lateinit var trackingManager: TrackingManager

    @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
        defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Must run first: the next lines read lateinit fields, which throw if accessed before
        // injection.
        performInjection(context)
        preferenceDataStore = settingsManagerDataStore
        val resources = context.resources
        val isCrashlyticsEnabled = resources.getBoolean(BoolResources.reporting_crashlytics_enabled)
        val isHockeyEnabled = resources.getBoolean(BoolResources.reporting_hockey_enabled)
        // Visible when any of the three is true. For example, tracking not ready, Crashlytics off
        // and Hockey on gives visible, and all three false gives hidden.
        isVisible = trackingManager.isReady() || isCrashlyticsEnabled || isHockeyEnabled
    }

    // The hosting activity must be a PurpleBaseActivity, which provides the injector.
    private fun performInjection(context: Context) {
        val activity = ContextUtils.getActivityContext(context)
        // Throws IllegalArgumentException with this message when the context does not resolve to a
        // PurpleBaseActivity.
        Preconditions.checkArgument(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).fragmentInjector.inject(this)
    }
}
