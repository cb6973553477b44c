package com.raltalor.purple.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.raltalor.purple.android.app.bookmarks.Bookmark;

import java.util.List;

/**
 * ActionBarDelegate only drives the action bar when the fragment's activity implements this
 * interface. Otherwise no toolbar call is made.
 */
public interface ToolbarHost {

    Toolbar getToolbar();

    void refreshToolbar();

    /**
     * ActionBarDelegate passes showTitle as the inverse of its config's title-hidden flag, so true
     * means visible here.
     */
    void setToolbarState(final boolean titleEnabled, final boolean showTitle);

    /**
     * Sets the page title to the toolbar.
     * @param title String containing the hierarchy title.
     */
    default void setTitle2(String title) {
        // Uses fixed flags: no page type change, back button shown, toolbar not forced visible,
        // slide transition enabled and mustGoBehind set. ActionBarDelegate calls
        // setBackButtonVisible after this, so its value can replace the back button choice made
        // here.
        showPage(title, false, true, false, true, true);
    }

    /**
     * Sets the page title to the toolbar.
     * @param title String containing the hierarchy title.
     * @param hasPageTypeTransitionChanged indicating if, from the previous to the new page, the page type changed
     * @param showBackButton true if the back button should be shown in the toolbar
     * @param showToolbar true if the toolbar should be shown
     * @param enableSlideTransition true if each transition should be animated.
     */
    default void showPage(String title, boolean hasPageTypeTransitionChanged, boolean showBackButton,
            boolean showToolbar, boolean enableSlideTransition, boolean mustGoBehind) {
        // forward to new method with default navigation options
        showPageWithOptions(title, hasPageTypeTransitionChanged,
                showBackButton,
                showToolbar,
                enableSlideTransition,
                mustGoBehind,
                new NavigationOptions());
    }

    /**
     * Sets the page title to the toolbar.
     * @param title String containing the hierarchy title.
     * @param hasPageTypeTransitionChanged indicating if, from the previous to the new page, the page type changed
     * @param showBackButton true if the back button should be shown in the toolbar
     * @param showToolbar true if the toolbar should be shown
     * @param enableSlideTransition true if each transition should be animated.
     * @param navigationOptions see {@link NavigationOptions}
     */
    void showPageWithOptions(String title, boolean hasPageTypeTransitionChanged, boolean showBackButton,
            boolean showToolbar, boolean enableSlideTransition, boolean mustGoBehind, NavigationOptions navigationOptions);

    /**
     * Shows the action bar.
     */
    void showActionBar();

    /**
     * Hides the action bar.
     */
    void hideActionBar();

    /**
     *Indicates if the back should be visible or not.
     * @param visible true if the back button should be shown else false
     */
    void setBackButtonVisible(boolean visible);

    /**
     *Set the given text as the new content of the toolbar.
     * @param title the title as String
     */
    void setSubtitle(String title);

    /**
     *The given fragment will be injected into the content view replacing the previously injected one.
     * @param fragment the current fragment
     */
    void setContentFragment(Fragment fragment);

    /**
     *The visibility of the progress indicator will be changed.
     * @param show true for showing it else false.
     */
    void setProgressVisible(boolean show);

    /**
     *Opens a section with the given section path and title.
     * @param sectionPath List containing the section path
     * @param title       String containing the hierarchy title.
     */
    void openSection(final List<String> sectionPath, final String title, final Bundle args, final TransitionType transitionType);

    /**
     * Applies the given bookmark settings to the toolbar.
     * @param bookmark a {@link Bookmark} containing the toolbar customization
     */
    void applyActionBarSettings(Bookmark bookmark);

    /**
     * Resets the action bar to the default appearance.
     */
    void clearActionBar();
}
