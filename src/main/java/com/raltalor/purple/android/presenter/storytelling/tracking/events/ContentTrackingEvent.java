package com.raltalor.purple.android.presenter.storytelling.tracking.events;

import com.raltalor.purple.android.app.tracking.BasicTrackingEvent;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.Content;

/**
 * Base of the reader's tracking events: each names the content (issue) read, by id and name, and, for a page event,
 * the page (index, label, alias and title).
 */
public abstract class ContentTrackingEvent extends BasicTrackingEvent {

    protected ContentTrackingEvent(final String key, final String contentId, final String contentName) {
        super(key);
        addOptionalParameter("CONTENT_ID", contentId);
        addOptionalParameter("CONTENT_NAME", contentName);
    }

    protected ContentTrackingEvent(final String key, final String contentId, final String contentName, final Content page) {
        this(key, contentId, contentName);
        if (page != null) {
            addOptionalParameter("CONTENT_PAGE_INDEX", String.valueOf(page.getPageIndex()));
            addOptionalParameter("CONTENT_PAGE_LABEL", page.getPageLabel());
            addOptionalParameter("CONTENT_PAGE_ALIAS", page.getAlias());
            if (page.getTitles() != null) {
                addOptionalParameter("CONTENT_PAGE_TITLE", BundleLoader.localizedValue(page.getTitles()));
            }
        }
    }
}
