/*
 * Binds a SearchMenuItem row whose AppMenuSearchView reports submitted queries to this holder,
 * which checks their length and either shows a hint toast or emits a Search action on
 * menuActionSubject.
 */
package com.raltalor.purple.android.app.purple.menu

import android.app.Activity
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.raltalor.purple.android.app.purple.R
import io.reactivex.subjects.Subject
import mu.KLogging

class SearchMenuItemHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    private val menuActionSubject: Subject<MenuAdapter.MenuAction>
) : MenuItemHolder<SearchMenuItem>(inflate(layoutInflater, parent)), SearchView.OnQueryTextListener {

    private val appMenuSearchView = itemView as AppMenuSearchView

    override fun displayItem(item: SearchMenuItem) {
        super.displayItem(item)

        // Set on every bind; replaces any listener left from an earlier bind.
        appMenuSearchView.setOnQueryTextListener(this)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        val trimmedQuery = query.trim()
        // Trimmed text needs at least MIN_SEARCH_LENGTH characters: "  ab " becomes "ab" and shows
        // the toast, while " abc" emits "abc" and clears the field.
        if (TextUtils.isEmpty(trimmedQuery) || trimmedQuery.length < MIN_SEARCH_LENGTH) {
            Toast.makeText(itemView.context as Activity, R.string.search_message, Toast.LENGTH_SHORT).show()
        } else {
            menuActionSubject.onNext(MenuAdapter.MenuAction.Search(trimmedQuery))
            appMenuSearchView.setQuery("")
        }
        // True marks the submit as handled, so SearchView skips its default action.
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // False leaves typing to SearchView's default handling.
        return false
    }

    companion object : KLogging() {
        private val MIN_SEARCH_LENGTH = 3

        fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View {
            return layoutInflater.inflate(R.layout.item_appmenu_search, parent, false)
        }
    }
}
