package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * A {@code contentBundle} element: a content package of an issue.
 */
public class ContentBundleDto extends DownloadDto {

    private int numberOfPages;

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }
}
