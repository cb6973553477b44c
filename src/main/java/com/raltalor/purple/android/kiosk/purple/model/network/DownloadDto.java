package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * A downloadable file of an issue, a preview or the promo content.
 */
public abstract class DownloadDto {

    private String id;

    private int version;

    private String url;

    private long contentLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
