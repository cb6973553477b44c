package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

/**
 * A {@code tocSettings} element of a publication.
 */
public class TocSettingsDto {

    private TocStyle style;

    private boolean pageLabelsEnabled;

    public TocStyle getStyle() {
        return style;
    }

    public void setStyle(TocStyle style) {
        this.style = style;
    }

    public boolean isPageLabelsEnabled() {
        return pageLabelsEnabled;
    }

    public void setPageLabelsEnabled(boolean pageLabelsEnabled) {
        this.pageLabelsEnabled = pageLabelsEnabled;
    }
}
