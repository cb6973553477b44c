/*
 * Shows the settings entry of the app menu in a view inflated from the shared menu item layout;
 * each displayItem call wires the caller's click listener and sets a fixed label and icon.
 */
package com.raltalor.purple.android.app.purple.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.purple.R
import mu.KLogging

class SettingsMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, private val itemClickListener: View.OnClickListener) :
        MenuItemHolder<SettingsMenuItem>(inflate(layoutInflater, parent)) {

    companion object : KLogging() {

        internal fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View {
            return layoutInflater.inflate(R.layout.item_appmenu, parent, false)
        }
    }

    /**
     * Throws ClassCastException at construction unless the root view of item_appmenu is an
     * AppMenuItemView.
     */
    private val appMenuItemView = itemView as AppMenuItemView

    override fun displayItem(item: SettingsMenuItem) {
        super.displayItem(item)

        itemView.setOnClickListener(itemClickListener)

        appMenuItemView.setCurrentMenuItem(item)
        appMenuItemView.setText(R.string.settings)
        appMenuItemView.setIcon(R.drawable.ic_settings)
    }
}
