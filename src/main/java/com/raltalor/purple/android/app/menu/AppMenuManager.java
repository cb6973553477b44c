package com.raltalor.purple.android.app.menu;

import com.google.common.base.Optional;

import io.reactivex.Flowable;

/**
 * The side app menu's manager under the names the menu implementation and its Kotlin callers use. It is the
 * {@link MenuManager} the Java callers know: each of that interface's methods is answered here by its counterpart.
 */
public interface AppMenuManager extends MenuManager {

    /** The menu, its entries filtered by every registered {@link FilterHandler}. */
    Flowable<AppMenu> getAppMenu();

    /** The entry of the screen shown now, if the menu has one for it. */
    Flowable<Optional<AppMenuEntry>> getActiveMenuEntry();

    Flowable<CurrentIssueState> getCurrentIssueState();

    void addFilterHandler(FilterHandler filterHandler);

    void removeFilterHandler(FilterHandler filterHandler);

    /** Shows or hides the "current issue" group of the menu. */
    void setCurrentIssueGroupVisible(boolean visible);

    /** Marks the current issue as the screen presented now. */
    void setCurrentIssueItemActive();

    /** Marks the entry with the given target url as the screen presented now. */
    void setActiveMenuEntry(String targetUrl);

    /** The entry with the given target url, or null. */
    AppMenuEntry getMenuEntryForTargetUrl(String targetUrl);

    /** Hands the menu out again, filtered anew. */
    void refreshAppMenu();

    @Override
    default Flowable<AppMenu> observeFilters() {
        return getAppMenu();
    }

    @Override
    default Flowable<Optional<AppMenuEntry>> observeErrors() {
        return getActiveMenuEntry();
    }

    @Override
    default Flowable<CurrentIssueState> observeState() {
        return getCurrentIssueState();
    }

    @Override
    default void addFilter(MenuFilter menuFilter) {
        addFilterHandler(new MenuFilterHandler(menuFilter));
    }

    @Override
    default void removeFilter(MenuFilter menuFilter) {
        removeFilterHandler(new MenuFilterHandler(menuFilter));
    }

    @Override
    default void setEnabled(boolean enable) {
        setCurrentIssueGroupVisible(enable);
    }

    @Override
    default void removeItem(String id) {
        setActiveMenuEntry(id);
    }

    @Override
    default void refresh() {
        refreshAppMenu();
    }

    @Override
    default AppMenuEntry findItem(String entryId) {
        return getMenuEntryForTargetUrl(entryId);
    }

    @Override
    default void reset() {
        refreshAppMenu();
    }

    /** Decides whether an entry is left out of the menu. */
    interface FilterHandler {

        /** @return true to leave the entry out */
        boolean filterAppMenuEntry(AppMenuEntry appMenuEntry);
    }

    /** A {@link MenuFilter} (true: leave the entry out) as a {@link FilterHandler}; equal for the same filter. */
    final class MenuFilterHandler implements FilterHandler {

        private final MenuFilter menuFilter;

        public MenuFilterHandler(MenuFilter menuFilter) {
            this.menuFilter = menuFilter;
        }

        @Override
        public boolean filterAppMenuEntry(AppMenuEntry appMenuEntry) {
            return menuFilter.matches(appMenuEntry);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MenuFilterHandler && ((MenuFilterHandler) o).menuFilter.equals(menuFilter);
        }

        @Override
        public int hashCode() {
            return menuFilter.hashCode();
        }
    }
}
