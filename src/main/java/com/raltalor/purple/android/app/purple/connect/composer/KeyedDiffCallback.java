package com.raltalor.purple.android.app.purple.connect.composer;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * Compares an old and a new list for {@link DiffUtil}: items with the same key (given by {@link #getKey}) are the
 * same item, and it is unchanged when the items are equal.
 */
public abstract class KeyedDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> oldList;
    private final List<T> newList;

    public KeyedDiffCallback(List<T> oldList, List<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    public abstract String getKey(T item);

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return getKey(oldList.get(oldItemPosition)).equals(getKey(newList.get(newItemPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
