package com.raltalor.purple.android.app;

/**
 * Interface for changing and querying the toolbar visibility.
 */
public interface ToolbarVisibilityListener {

    /**
     * Called when the toolbar should be visible.
     */
    void showToolbar();

    /**
     * Called when the toolbar should be hidden.
     */
    void hideToolbar();

    /**
     * Checks if the toolbar is currently visible.
     * @return boolean indicating the toolbar visibility.
     */
    boolean isToolbarShown();

}
