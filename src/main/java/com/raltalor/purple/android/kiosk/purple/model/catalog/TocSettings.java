package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesUtils;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

/**
 * The table of contents settings of a publication (row of {@code toc_settings}).
 */
public class TocSettings {

    private String publicationId;
    private boolean pageLabelsEnabled;
    private TocStyle style = TocStyle.SMALL;

    public TocSettings() {
        // defaults: small TOC without page labels
    }

    public TocSettings(final ContentValues cv) {
        publicationId = cv.getAsString("publication_id");
        pageLabelsEnabled = ContentValuesUtils.getBoolean(cv, "page_labels_enabled", false);
        style = TocStyle.fromValue(cv.getAsString("style"));
    }

    public void fillContentValues(final ContentValues values) {
        values.clear();
        values.put("publication_id", publicationId);
        values.put("page_labels_enabled", pageLabelsEnabled ? 1 : 0);
        values.put("style", style.name());
    }

    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(final String publicationId) {
        this.publicationId = publicationId;
    }

    public boolean isPageLabelsEnabled() {
        return pageLabelsEnabled;
    }

    public void setPageLabelsEnabled(final boolean pageLabelsEnabled) {
        this.pageLabelsEnabled = pageLabelsEnabled;
    }

    public TocStyle getStyle() {
        return style;
    }

    public void setStyle(final TocStyle style) {
        this.style = style;
    }
}
