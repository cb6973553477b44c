package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

/**
 * What a fragment that hosts storytelling pages hears from them (the issue pager, the kiosk promo): the actions a
 * page or the table of contents triggers, a page that failed to load, and the reader asking to go on from a preview
 * page.
 */
public interface PromoCallbacks {

    /**
     * A page (or the table of contents) triggered an action: a page jump, a link, an action URL.
     */
    void onStorytellingAction(BaseAction action);

    /**
     * A page could not be loaded.
     */
    void onLoadFailed();

    /**
     * The reader asked to go on from a preview page (purchase or download the issue).
     */
    void onProceedRequested();
}
