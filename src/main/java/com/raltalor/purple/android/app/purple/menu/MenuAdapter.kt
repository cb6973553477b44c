/*
 * Turns an AppMenu into a flat list of RecyclerView rows and reports the user's picks and searches
 * as a stream. setData builds the rows in a fixed order: the status bar spacer, then header images
 * and search or a placeholder, then an optional current-issue row with its separator, the dynamic
 * entries, an optional settings row and the footer. It then diffs the new rows against the old
 * ones and dispatches the changes. Each row's getItemTypeId chooses the holder made in
 * onCreateViewHolder, and onBindViewHolder casts the row to the type that holder expects. The
 * checked row is kept in selectedItem, and clicks and searches flow into menuActionSubject, which
 * menuActions exposes.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.FontManager
import com.raltalor.purple.android.app.menu.AppMenu
import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.menu.ImageNavigationItem
import com.raltalor.purple.android.app.menu.SearchNavigationItem
import com.raltalor.purple.android.app.purple.status.ResourceManager as PurpleAppResourcesManager
import com.raltalor.purple.android.commons.uri.UriPatterns
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class MenuAdapter(context: Context, private val appResourcesManager: PurpleAppResourcesManager) : RecyclerView.Adapter<MenuItemHolder<*>>() {

    /**
     * Events sent to subscribers: Select carries the clicked row, and Search carries the phrase
     * typed into the search row, whose holder is handed the subject directly.
     */
    sealed class MenuAction {
        data class Select(val appMenuItem: AppMenuItem) : MenuAction()
        data class Search(val phrase: String) : MenuAction()
    }

    private val layoutInflater = LayoutInflater.from(context)

    private val data = mutableListOf<AppMenuItem>()

    private var selectedItem: AppMenuItem? = null

    /**
     * Shared by the dynamic, settings and current-issue holders; it reads the row the clicked view
     * currently shows, so a view with no row bound emits nothing.
     */
    private val itemClickListener = View.OnClickListener { view ->
        val menuItem = (view as AppMenuItemView).currentMenuItem
        if (menuItem != null) menuActionSubject.onNext(MenuAction.Select(menuItem))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemHolder<*> {
        // These numbers must match the values that the row classes return from getItemTypeId,
        // because getItemViewType passes that value straight through.
        return when (viewType) {
            1 -> DynamicMenuItemHolder.create(layoutInflater, parent, appResourcesManager, itemClickListener)
            2 -> SearchMenuItemHolder(layoutInflater, parent, menuActionSubject)
            3 -> StatusBarSpacerMenuItemHolder.create(layoutInflater, parent)
            4 -> SeparatorMenuItemHolder.create(layoutInflater, parent)
            5 -> ImageMenuItemHolder(layoutInflater, parent, appResourcesManager as FontManager)
            6 -> SettingsMenuItemHolder(layoutInflater, parent, itemClickListener)
            7 -> ShowCurrentIssueMenuItemHolder(layoutInflater, parent, itemClickListener)
            8 -> TopPlaceholderMenuItemHolder.create(layoutInflater, parent)
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    /**
     * Each cast holds because getItemViewType chose this holder from the same row; a row whose
     * type id disagrees with its class would throw ClassCastException here.
     */
    override fun onBindViewHolder(holder: MenuItemHolder<*>, position: Int) = when (holder) {
        is DynamicMenuItemHolder -> holder.displayItem(data[position] as DynamicMenuItem)
        is SearchMenuItemHolder -> holder.displayItem(data[position] as SearchMenuItem)
        is StatusBarSpacerMenuItemHolder -> holder.bindItem(data[position] as StatusBarSpacerMenuItem)
        is SeparatorMenuItemHolder -> holder.bindItem(data[position] as SeparatorMenuItem)
        is ImageMenuItemHolder -> holder.displayItem(data[position] as ImageMenuItem)
        is TopPlaceholderMenuItemHolder -> holder.bindItem(data[position] as TopPlaceholderMenuItem)
        is SettingsMenuItemHolder -> holder.displayItem(data[position] as SettingsMenuItem)
        is ShowCurrentIssueMenuItemHolder -> holder.displayItem(data[position] as ShowCurrentIssueMenuItem)
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].getItemTypeId()
    }

    override fun onViewRecycled(holder: MenuItemHolder<*>) {
        holder.recycle()
    }

    fun setData(
        appMenu: AppMenu,
        searchEnabled: Boolean,
        hasSettings: Boolean,
        hasShowCurrentIssue: Boolean
    ) {
        val entries = appMenu.entries
        val menuItems = mutableListOf<AppMenuItem>()
        menuItems.add(StatusBarSpacerMenuItem)

        // header
        val header = appMenu.header
        if (header != null) {
            var imageItemAdded = false
            var searchItemAdded = false
            header.items.forEach { item ->
                when (item) {
                    is ImageNavigationItem -> {
                        menuItems.add(
                            ImageMenuItem(
                                menuEntry = item,
                                isFirstInList = menuItems.isEmpty()
                            )
                        )
                        imageItemAdded = true
                    }
                    is SearchNavigationItem -> {
                        if (searchEnabled) {
                            menuItems.add(SearchMenuItem)
                            searchItemAdded = true
                        }
                    }
                }
            }

            // Example: a header holding only a search item gives [Spacer, Search]; inserting at
            // size - 1 = 1 gives [Spacer, Placeholder, Search].
            if (!imageItemAdded && searchItemAdded) {
                // a header with only a search item gets a placeholder above it
                menuItems.add(menuItems.size - 1, TopPlaceholderMenuItem)
            }
        } else {
            // placeholder to show a non-empty menu by default
            menuItems.add(TopPlaceholderMenuItem)
            // With no header, the placeholder always follows the spacer, and search appears only
            // when it is enabled.
            if (searchEnabled) {
                menuItems.add(SearchMenuItem)
            }
        }

        // entries
        if (hasShowCurrentIssue) {
            // This entry is built locally with a fixed action URL rather than taken from the menu,
            // and a separator always follows it.
            val appMenuEntry = AppMenuEntry().apply {
                actionUrl = "pkapp:action/presentCurrentIssue"
            }
            menuItems.add(ShowCurrentIssueMenuItem(appMenuEntry))
            menuItems.add(SeparatorMenuItem)
        }

        val dynamicItems = entries.map { DynamicMenuItem(it) }
        // setData creates new DynamicMenuItem objects on each call, so the checked row is found
        // again by actionUrl. Each match copies the old checked flag, and the last match becomes
        // selectedItem.
        val selectedDynamicItem = selectedItem as? DynamicMenuItem
        if (selectedDynamicItem != null) {
            dynamicItems.forEach {
                if (it.appMenuEntry.actionUrl == selectedDynamicItem.appMenuEntry.actionUrl) {
                    it.setChecked(selectedDynamicItem.isChecked)
                    selectedItem = it
                }
            }
        }
        menuItems.addAll(dynamicItems)

        // settings
        if (hasSettings && appMenu.entries.none { UriPatterns.SETTINGS_OPEN.matcher(it.actionUrl).matches() }) {
            menuItems.add(SettingsMenuItem)
        }

        // footer
        appMenu.footer?.run {
            items.forEach { item ->
                when (item) {
                    is ImageNavigationItem -> {
                        menuItems.add(
                            ImageMenuItem(
                                menuEntry = item
                            )
                        )
                    }
                    is SearchNavigationItem -> {
                        if (searchEnabled) {
                            menuItems.add(SearchMenuItem)
                        }
                    }
                }
            }
        }

        // The callbacks read data as the old list, so the diff must be computed before data is
        // replaced. Rows match by id, and their contents match by equals.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return data.size
            }

            override fun getNewListSize(): Int {
                return menuItems.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return data[oldItemPosition].id == menuItems[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return data[oldItemPosition] == menuItems[newItemPosition]
            }
        })

        // The new rows are in place before the updates are dispatched, so rebinding triggered by
        // the dispatch reads the new list.
        data.clear()
        data.addAll(menuItems)

        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Does nothing when no row is selected; otherwise it unchecks that row and redraws it before
     * forgetting it.
     */
    fun clearSelected() {
        val item = selectedItem ?: return
        item.setChecked(false)
        notifyItemChanged(data.indexOf(item))
        selectedItem = null
    }

    fun setSelectedItem(item: AppMenuItem?) {
        // Reselecting the current row, or passing a row that is not checkable, changes nothing.
        // Passing null only unchecks the current row.
        if (selectedItem == item || (item != null && !item.isCheckable)) return
        // The previous row is unchecked and redrawn first, so at most one row shows as checked.
        selectedItem?.apply {
            setChecked(false)
            notifyItemChanged(data.indexOf(this))
        }
        item?.apply {
            setChecked(true)
            notifyItemChanged(data.indexOf(this))
        }
        selectedItem = item
    }

    /**
     * Returns the adapter's own backing list, so later setData calls show through it.
     */
    fun getData(): List<AppMenuItem> = data

    private val menuActionSubject = PublishSubject.create<MenuAction>()
    /**
     * hide() gives out only the Observable side, so callers can subscribe but cannot push events.
     * A PublishSubject delivers only events sent after a subscriber joins.
     */
    fun menuActions(): Observable<MenuAction> = menuActionSubject.hide()
}
