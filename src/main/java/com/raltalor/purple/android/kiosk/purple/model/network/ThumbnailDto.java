package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * A {@code thumbnail} element: an image URL of a kind.
 */
public class ThumbnailDto {

    private String kind;

    private String url;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
