package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * An action that names a page of the issue by its id: the reader jumps to that page (a tap on a table of contents
 * entry, or a page link of the document).
 */
public class TextAction extends BaseAction {

    private final String pageId;

    public TextAction(final String pageId) {
        this.pageId = pageId;
    }

    /**
     * @return the id of the page to open
     */
    public String getPageId() {
        return pageId;
    }
}
