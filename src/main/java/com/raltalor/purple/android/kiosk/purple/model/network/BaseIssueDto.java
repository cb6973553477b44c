package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields that issues, previews and the promo content share.
 */
public abstract class BaseIssueDto extends PurchasableItemDto {

    private int index;

    private int version;

    private boolean comingSoon;

    private long contentLength;

    private Date publicationDate;

    private int numberOfPages;

    private boolean filteredByTags;

    private List<ContentBundleDto> contentBundles = new ArrayList<>();

    private List<AssetDto> assets = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public boolean isFilteredByTags() {
        return filteredByTags;
    }

    public void setFilteredByTags(boolean filteredByTags) {
        this.filteredByTags = filteredByTags;
    }

    public List<ContentBundleDto> getContentBundles() {
        return contentBundles;
    }

    public void setContentBundles(List<ContentBundleDto> contentBundles) {
        this.contentBundles = contentBundles;
    }

    public List<AssetDto> getAssets() {
        return assets;
    }

    public void setAssets(List<AssetDto> assets) {
        this.assets = assets;
    }
}
