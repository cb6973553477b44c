package com.raltalor.purple.android.app.purple.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.FontManager
import com.raltalor.purple.android.app.purple.R
import mu.KLogging

/** An entry of the menu document: its localized title, checked while its screen is shown; a tap goes to the listener. */
class DynamicMenuItemHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    private val itemClickListener: View.OnClickListener
) : MenuItemHolder<DynamicMenuItem>(SettingsMenuItemHolder.inflate(layoutInflater, parent)) {

    private val appMenuItemView = itemView as AppMenuItemView

    override fun displayItem(item: DynamicMenuItem) {
        super.displayItem(item)

        itemView.setOnClickListener(itemClickListener)

        appMenuItemView.setCurrentMenuItem(item)
        appMenuItemView.setText(item.entry.title)
        appMenuItemView.setIcon(0)
        appMenuItemView.setCheckable(true)
        appMenuItemView.setChecked(item.isChecked)
    }

    companion object : KLogging() {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup?,
            @Suppress("UNUSED_PARAMETER") appResourcesManager: FontManager,
            itemClickListener: View.OnClickListener
        ) = DynamicMenuItemHolder(layoutInflater, parent, itemClickListener)
    }
}

/** The space the status bar covers: a row as high as the status bar. */
class StatusBarSpacerMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    MenuItemHolder<StatusBarSpacerMenuItem>(layoutInflater.inflate(R.layout.item_appmenu_spacer, parent, false)) {

    override fun displayItem(item: StatusBarSpacerMenuItem) {
        super.displayItem(item)
        itemView.layoutParams = itemView.layoutParams.apply {
            height = com.raltalor.purple.android.kiosk.purple.tutorial.TutorialViews.getStatusBarHeight(itemView.context)
        }
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup?) = StatusBarSpacerMenuItemHolder(layoutInflater, parent)
    }
}

/** The separator line. */
class SeparatorMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    MenuItemHolder<SeparatorMenuItem>(layoutInflater.inflate(R.layout.item_appmenu_separator, parent, false)) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup?) = SeparatorMenuItemHolder(layoutInflater, parent)
    }
}

/** The empty row above a header without an image. */
class TopPlaceholderMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    MenuItemHolder<TopPlaceholderMenuItem>(layoutInflater.inflate(R.layout.item_appmenu_top_placeholder, parent, false)) {

    companion object {
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup?) = TopPlaceholderMenuItemHolder(layoutInflater, parent)
    }
}
