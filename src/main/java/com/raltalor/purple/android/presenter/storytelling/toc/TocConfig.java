package com.raltalor.purple.android.presenter.storytelling.toc;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

/**
 * How the table of contents of an issue looks: the publication's TOC style (small rows or large rows with
 * thumbnails) and which parts of an entry it shows (page labels, section and title, thumbnails).
 */
public class TocConfig {

    private final TocStyle tocStyle;
    private final boolean showPageNumber;
    private final boolean showTitles;
    private final boolean showThumbnails;

    public TocConfig(final TocStyle tocStyle, final boolean showPageNumber, final boolean showTitles, final boolean showThumbnails) {
        this.tocStyle = tocStyle != null ? tocStyle : TocStyle.SMALL;
        this.showPageNumber = showPageNumber;
        this.showTitles = showTitles;
        this.showThumbnails = showThumbnails;
    }

    public TocStyle getTocStyle() {
        return tocStyle;
    }

    public boolean isShowPageNumber() {
        return showPageNumber;
    }

    public boolean isShowTitles() {
        return showTitles;
    }

    public boolean isShowThumbnails() {
        return showThumbnails;
    }
}
