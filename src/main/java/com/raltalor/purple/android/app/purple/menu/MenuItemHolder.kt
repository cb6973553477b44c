package com.raltalor.purple.android.app.purple.menu

import android.support.v7.widget.RecyclerView
import android.view.View
import io.reactivex.disposables.CompositeDisposable

/**
 * The base of the side menu's view holders ([MenuAdapter] makes one per view type): holds the item shown and the
 * work started for it, which [recycle] stops.
 */
sealed class MenuItemHolder<T : AppMenuItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected val disposables = CompositeDisposable()

    var currentItem: T? = null
        private set

    open fun displayItem(item: T) {
        currentItem = item
    }

    fun bindItem(item: T) = displayItem(item)

    open fun recycle() {
        disposables.clear()
        currentItem = null
    }
}
