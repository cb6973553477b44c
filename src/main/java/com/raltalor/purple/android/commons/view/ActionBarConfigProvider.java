package com.raltalor.purple.android.commons.view;

import com.raltalor.purple.android.app.ActionBarConfig;

/**
 * A screen that shows content loaded from elsewhere (a dynamic page, a web page): it gives the host's action bar
 * its configuration and loads its content again when asked to.
 */
public interface ActionBarConfigProvider {

    /**
     * @return how the host's action bar is set up for this screen; null for the host's default
     */
    ActionBarConfig getActionBarConfig();

    /**
     * Loads the screen's content again (e.g. after the content was updated or failed to load).
     */
    void onReloadRequested();
}
