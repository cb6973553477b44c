/*
 * Feeds a RecyclerView with mixed search results: issue cells, issue page cells and channel header
 * cells. Each result's class picks a view type, and the view type picks the layout and holder.
 * Binding then casts the item back according to the holder type, so these three mappings must stay
 * in step. Page cell taps flow through one shared subject that is exposed as an observable.
 * Setting data diffs the old list against the new one by id and dispatches only the changes.
 */
package com.raltalor.purple.android.kiosk.purple.search

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.raltalor.purple.android.app.menu.AppMenuManager
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.connect.composer.KeyedDiffCallback
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult
import com.raltalor.purple.android.kiosk.purple.model.network.IssuePageResult
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SearchResultAdapter(
    context: Context,
    private val appMenuManager: AppMenuManager,
    private val parentFragment: Fragment
) : RecyclerView.Adapter<DisplayableSearchResultHolder<*>>() {

    private val layoutInflater = LayoutInflater.from(context)

    /**
     * The adapter owns this list. The data setter replaces its contents in place, so the getter
     * returns this same mutable list.
     */
    private val results: MutableList<DisplayableSearchResult> = mutableListOf()

    /**
     * Only page holders receive this subject. It emits to whoever is subscribed at the moment of a
     * click and replays nothing to later subscribers.
     */
    private val itemClicks = PublishSubject.create<IssuePageResult>()

    override fun onViewRecycled(holder: DisplayableSearchResultHolder<*>) {
        holder.recycle()
    }

    /**
     * If the holder type does not match the item at this position, the cast fails. getItemViewType
     * is what keeps the two aligned.
     */
    override fun onBindViewHolder(holder: DisplayableSearchResultHolder<*>, position: Int) = when (holder) {
        is IssueSearchResultViewHolder -> holder.display(results[position] as IssueSearchResult)
        is IssuePageResultViewHolder -> holder.display(results[position] as IssuePageResult)
        is ChannelResultHeaderViewHolder -> holder.display(results[position] as ChannelResultHeader)
        else -> throw IllegalStateException("Unknown holder: $holder")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisplayableSearchResultHolder<*> {
        return when (viewType) {
            VIEW_TYPE_ISSUE_RESULT -> {
                val view = layoutInflater.inflate(R.layout.kiosk_search_result_issue_cell, parent, false)
                IssueSearchResultViewHolder(view, parentFragment)
            }
            VIEW_TYPE_PAGE_RESULT -> {
                val view = layoutInflater.inflate(R.layout.kiosk_search_result_page_cell, parent, false)
                IssuePageResultViewHolder(view, itemClicks)
            }
            VIEW_TYPE_CHANNEL_RESULT -> {
                val view = layoutInflater.inflate(
                    R.layout.kiosk_search_result_channel_header_cell,
                    parent,
                    false
                )
                ChannelResultHeaderViewHolder(view, appMenuManager)
            }
            else -> {
                throw IllegalStateException("Unknown viewType: $viewType")
            }
        }
    }

    override fun getItemCount() = results.size

    override fun getItemViewType(position: Int): Int {
        return when (results[position]) {
            is IssueSearchResult -> VIEW_TYPE_ISSUE_RESULT
            is IssuePageResult -> VIEW_TYPE_PAGE_RESULT
            is ChannelResultHeader -> VIEW_TYPE_CHANNEL_RESULT
            else -> throw IllegalStateException("Unknown view type")
        }
    }

    fun pageResultClicks(): Observable<IssuePageResult> {
        // hide() stops callers from casting back to the subject and emitting clicks themselves.
        return itemClicks.hide()
    }

    var data: List<DisplayableSearchResult>
        get() = results
        set(value) {
            val genericListCallback = object : KeyedDiffCallback<DisplayableSearchResult>(results, value) {
                override fun getKey(item: DisplayableSearchResult): String {
                    return item.id
                }
            }
            // The diff is computed before results is cleared, while the list still holds the old
            // items.
            val result = DiffUtil.calculateDiff(genericListCallback)
            results.clear()
            results.addAll(value)
            // The RecyclerView is notified only after the list holds the new items, so any
            // rebinding it triggers reads the new data.
            result.dispatchUpdatesTo(this)
        }

    companion object {

        /**
         * These values only need to be distinct from each other, because they are used only inside
         * this adapter.
         */
        private const val VIEW_TYPE_ISSUE_RESULT: Int = 0

        private const val VIEW_TYPE_PAGE_RESULT: Int = 1

        private const val VIEW_TYPE_CHANNEL_RESULT: Int = 2
    }
}
