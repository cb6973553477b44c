/*
 * RecyclerView variant for the kiosk issue list that widens the upward-scroll check and adds two
 * position queries that only work with a LinearLayoutManager. The queries report NO_POSITION or
 * false for any other layout manager.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.raltalor.purple.android.commons.view.HackyRecyclerView;

/**
 * Version of {@link android.support.v7.widget.RecyclerView} that also reports it can scroll up
 * while its first child is partly scrolled out of view at the top, even if the regular
 * {@link android.support.v7.widget.RecyclerView#canScrollVertically(int)} check says otherwise.
 */
public class KioskIssuesRecyclerView extends HackyRecyclerView {

    public KioskIssuesRecyclerView(Context context) {

        this(context, null);

    }

    public KioskIssuesRecyclerView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }

    public KioskIssuesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    /**
     * Any direction below 1 counts as upward, including 0. Downward checks are passed straight to
     * the superclass.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        final boolean canScrollVertically;
        if (direction < 1) {
            final boolean original = super.canScrollVertically(direction);
            final View firstChild = getChildAt(0);
            // A negative top means the first attached child is partly above the list. For example,
            // a top of -12 px reports that upward scrolling is possible even if the superclass
            // says no.
            final boolean top = firstChild != null && firstChild.getTop() < 0;
            return original || top;
        } else {
            canScrollVertically = super.canScrollVertically(direction);
        }
        return canScrollVertically;
    }

    /**
     * Gives the adapter position of the first at least partly visible item, or NO_POSITION for a
     * missing or non-linear layout manager.
     */
    public int getFirstVisiblePosition() {

        final RecyclerView.LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {

            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        }

        return RecyclerView.NO_POSITION;

    }

    /**
     * True only when item 0 is completely visible; a half-shown first item or a non-linear layout
     * manager gives false.
     */
    public boolean isAtTop() {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            return linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
        }

        return false;

    }

}
