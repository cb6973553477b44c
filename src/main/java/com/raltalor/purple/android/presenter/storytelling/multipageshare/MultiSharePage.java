package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import com.raltalor.purple.android.commons.bundle.SharingProperties;

/**
 * One page in the grid of the multi page share dialog, made from a page of the bundle: its id and alias, its
 * label, index and thumbnail, its share text and link, and whether the user picked it for sharing.
 */
public final class MultiSharePage {
    private final String id;
    private final String alias;
    private final String label;
    private final int pageIndex;
    private final SharingProperties sharing;
    private final String thumbUrl;
    private boolean selected;

    public MultiSharePage(final String id, final String alias, final String label, final int pageIndex,
                          final SharingProperties sharing, final String thumbUrl, final boolean selected) {
        this.id = id;
        this.alias = alias;
        this.label = label;
        this.pageIndex = pageIndex;
        this.sharing = sharing;
        this.thumbUrl = thumbUrl;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getLabel() {
        return label;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public SharingProperties getSharing() {
        return sharing;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
}
