package com.raltalor.purple.android.app.purple.menu;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

/**
 * The search field of the side menu ({@code item_appmenu_search}): always expanded; a submitted phrase opens the kiosk
 * search ({@link SearchMenuItemHolder}).
 */
public class AppMenuSearchView extends SearchView {

    public AppMenuSearchView(Context context) {
        super(context);
        setIconifiedByDefault(false);
    }

    public AppMenuSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconifiedByDefault(false);
    }

    /** Replaces the query text without submitting it. */
    public void setQuery(CharSequence query) {
        setQuery(query, false);
    }
}
