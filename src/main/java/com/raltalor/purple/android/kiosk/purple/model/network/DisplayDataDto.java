package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Display data that publications, issues and subscriptions share.
 */
public abstract class DisplayDataDto {

    private String displayName;

    private String displayDescription;

    private String name;

    private String locale;

    private String thumbnailUrl;

    private List<ThumbnailDto> thumbnails = new ArrayList<>();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public List<ThumbnailDto> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<ThumbnailDto> thumbnails) {
        this.thumbnails = thumbnails;
    }
}
