/*
 * Menu state contract: callers observe the menu, an optional error entry and the current state as
 * RxJava Flowables, and change them through filter, enable, remove, refresh and reset calls.
 */
package com.raltalor.purple.android.app.menu;

import com.google.common.base.Optional;

import io.reactivex.Flowable;

public interface MenuManager
{
    Flowable<AppMenu> observeFilters();

    Flowable<Optional<AppMenuEntry>> observeErrors();

    Flowable<CurrentIssueState> observeState();

    void addFilter(final MenuFilter menuFilter);

    void removeFilter(final MenuFilter menuFilter);

    void setEnabled(final boolean enable);

    void removeItem(final String id);

    void refresh();

    AppMenuEntry findItem(final String entryId);

    void reset();

    /**
     * Decides for each entry whether it matches.
     */
    interface MenuFilter
    {
        boolean matches(final AppMenuEntry entry);
    }
}
