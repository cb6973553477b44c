package com.raltalor.purple.android.app.menu;

import com.google.common.base.k;

import io.reactivex.g_2;

public interface MenuManager
{
    g_2<AppMenu> observeFilters();

    g_2<k<AppMenuEntry>> observeErrors();

    g_2<CurrentIssueState> observeState();

    void addFilter(final MenuFilter menuFilter);

    void removeFilter(final MenuFilter menuFilter);

    void setEnabled(final boolean enable);

    void removeItem(final String id);

    void refresh();

    AppMenuEntry findItem(final String entryId);

    void reset();

    interface MenuFilter
    {
        boolean matches(final AppMenuEntry entry);
    }
}
