package com.raltalor.purple.android.app.purple.menu

import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.menu.ImageNavigationItem

/** An entry of the app menu document: opens its action URL; checked while its screen is shown. */
data class DynamicMenuItem(val appMenuEntry: AppMenuEntry) : AppMenuItem() {
    val entry: AppMenuEntry get() = appMenuEntry
    override fun getId(): String = appMenuEntry.targetUrl
    override fun getItemTypeId(): Int = 1
    override fun isCheckable(): Boolean = true
}

/** The entry that presents the current issue again (its entry's action URL is pkapp:action/presentCurrentIssue). */
data class ShowCurrentIssueMenuItem(val entry: AppMenuEntry) : AppMenuItem() {
    override fun getId(): String = entry.targetUrl
    override fun getItemTypeId(): Int = 7
    override fun isCheckable(): Boolean = true
}

/** An image of the menu's header or footer; the first row of the list gets the status bar's height above it. */
data class ImageMenuItem(val menuEntry: ImageNavigationItem, val isFirstInList: Boolean = false) : AppMenuItem() {
    val navigationItem: ImageNavigationItem get() = menuEntry
    val hasTopPadding: Boolean get() = isFirstInList
    override fun getId(): String = "image:" + menuEntry.url + ":" + isFirstInList
    override fun getItemTypeId(): Int = 5
}

/** The search field (shown when the kiosk search is enabled). */
object SearchMenuItem : AppMenuItem() {
    override fun getId(): String = "search"
    override fun getItemTypeId(): Int = 2
}

/** The space the status bar covers at the top of the menu. */
object StatusBarSpacerMenuItem : AppMenuItem() {
    override fun getId(): String = "statusBarSpacer"
    override fun getItemTypeId(): Int = 3
}

/** The line below the current-issue entry. */
object SeparatorMenuItem : AppMenuItem() {
    override fun getId(): String = "separator"
    override fun getItemTypeId(): Int = 4
}

/** The settings entry, added when the menu has none of its own (purple://app/settings/open). */
object SettingsMenuItem : AppMenuItem() {
    override fun getId(): String = "settings"
    override fun getItemTypeId(): Int = 6
}

/** The space above a header without an image. */
object TopPlaceholderMenuItem : AppMenuItem() {
    override fun getId(): String = "topPlaceholder"
    override fun getItemTypeId(): Int = 8
}
