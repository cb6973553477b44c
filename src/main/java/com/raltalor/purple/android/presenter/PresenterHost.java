package com.raltalor.purple.android.presenter;

import com.raltalor.purple.android.app.ToolbarHost;

/**
 * Something that provides an {@link AppComponent}.
 */
public interface PresenterHost extends ToolbarHost {

    /**
     * Retrieves the component used by this host.
     *
     * @return the {@link AppComponent}.
     */
    AppComponent getPresenter();
}
