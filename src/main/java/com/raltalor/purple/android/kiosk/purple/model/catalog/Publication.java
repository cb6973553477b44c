/*
 * Abstract base for catalog items that can be sorted, persisted and split into downloadable parts.
 * Scalar fields map to snake_case columns, with booleans stored as 1 or 0 and the publication date
 * as epoch milliseconds or SQL null. Chapters and assets are copied on both set and get, so
 * callers never share the internal lists, and getContents merges them into one new list.
 * Subclasses supply the id, URL and display name and may override the paid, locked and alias
 * defaults.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesUtils;

/**
 * Raw Comparable, so compareTo takes Object and casts it to Publication.
 */
public abstract class Publication extends Product implements Comparable {

    /**
     * Boxed numeric fields start at 0 and the flags at false, and the getters unbox them.
     */
    protected Integer sortIndex = 0;

    protected Integer version = 0;

    protected Boolean comingSoon = false;

    protected Long contentLength = 0L;

    protected Date publicationDate;

    protected Integer numberOfPages = 0;

    protected Boolean filteredByTags = false;

    protected List<Chapter> chapters = new ArrayList<>();

    protected List<Asset> assets = new ArrayList<>();

    @Override
    public int compareTo(Object another) {
        return compareWith((Publication) another);
    }

    public Publication() {
        // empty
    }

    public Publication(final ContentValues cv) {
        super(cv);

        sortIndex = ContentValuesUtils.getInteger(cv, "sort_index", 0);
        version = ContentValuesUtils.getInteger(cv, "version", 0);
        comingSoon = ContentValuesUtils.getBoolean(cv, "coming_soon", false);
        contentLength = ContentValuesUtils.getLong(cv, "content_length", 0L);
        // Read as a nullable Long rather than through a defaulting helper, so a missing date stays
        // null instead of becoming some fixed time.
        final Long publicationDate = cv.getAsLong("publication_date");
        this.publicationDate = publicationDate != null ? new Date(publicationDate) : null;
        numberOfPages = ContentValuesUtils.getInteger(cv, "number_of_pages", 0);
        filteredByTags = ContentValuesUtils.getBoolean(cv, "filtered_by_tags", false);
    }

    @Override
    public void fillValues(final ContentValues values) {
        super.fillValues(values);

        values.put("sort_index", sortIndex);
        values.put("version", version);
        values.put("coming_soon", comingSoon ? 1 : 0);
        values.put("content_length", contentLength);
        // The date column is written as SQL null when there is no date, which the constructor
        // reads back as a null date.
        if (publicationDate != null) {
            values.put("publication_date", publicationDate.getTime());
        } else {
            values.putNull("publication_date");
        }
        values.put("number_of_pages", numberOfPages);
        values.put("filtered_by_tags", filteredByTags ? 1 : 0);
    }

    /**
     * Compare two publications by their publication date first (newest first), sort index second
     * (descending) and display name last
     *
     * @param another - the second object
     * @return the comparison result
     */
    public int compareWith(final Publication another) {

        int pubDateDiff = publicationDate.compareTo(another.publicationDate);
        if (pubDateDiff != 0) {
            return -pubDateDiff;
        }
        // With equal dates, indexes 5 and 2 give a compareTo result of 1, which is returned as -1,
        // putting the index-5 publication first.
        int sortIndexDiff = sortIndex.compareTo(another.sortIndex);
        if (sortIndexDiff != 0) {
            return -sortIndexDiff;
        }

        // String.compareTo orders by character code, so names starting with "B" sort before names
        // starting with "a".
        return displayName.compareTo(another.displayName);
    }

    public abstract String getId();

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(final int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(final boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(final long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(final Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(final int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public boolean isFilteredByTags() {
        return filteredByTags;
    }

    public void setFilteredByTags(final boolean filteredByTags) {
        this.filteredByTags = filteredByTags;
    }

    /**
     * Builds a fresh list with all chapters first and then all assets, each in stored order;
     * changing it does not affect this publication.
     */
    public List<Download> getContents() {
        return Lists.newArrayList(Iterables.concat(chapters, assets));
    }

    public List<Chapter> getChapters() {
        // Returns an unmodifiable snapshot: callers cannot change it, and later changes to this
        // publication's chapters do not appear in it.
        return Collections.unmodifiableList(new ArrayList<>(chapters));
    }

    public void setChapters(final List<Chapter> chapters) {
        // Copies the argument, so later changes to the caller's list do not reach this object.
        this.chapters = new ArrayList<>(chapters);
    }

    public List<Asset> getAssets() {
        return Collections.unmodifiableList(new ArrayList<>(assets));
    }

    public void setAssets(final List<Asset> assets) {
        this.assets = new ArrayList<>(assets);
    }

    /**
     * Default for publications without payment state; Issue overrides this and isLocked with its
     * stored flags.
     */
    public boolean isPaid() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public String getAlias() {
        return null;
    }

    /**
     * Discards the value; only subclasses such as Issue store an alias.
     */
    public void setAlias(String alias) {
        // do nothing
    }

    public abstract String getUrl();

    public abstract String getDisplayName2();

    /**
     * Adds the scalar fields to the superclass equality; chapters and assets are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final Publication that = (Publication) o;

        if (sortIndex != null ? !sortIndex.equals(that.sortIndex) : that.sortIndex != null) {
            return false;
        }
        if (version != null ? !version.equals(that.version) : that.version != null) {
            return false;
        }
        if (comingSoon != null ? !comingSoon.equals(that.comingSoon) : that.comingSoon != null) {
            return false;
        }
        if (contentLength != null ? !contentLength.equals(that.contentLength) : that.contentLength != null) {
            return false;
        }
        if (publicationDate != null ? !publicationDate.equals(that.publicationDate) :
                that.publicationDate != null) {
            return false;
        }
        if (numberOfPages != null ? !numberOfPages.equals(that.numberOfPages) : that
                .numberOfPages != null) {
            return false;
        }
        return filteredByTags != null ? filteredByTags.equals(that.filteredByTags) : that
                .filteredByTags == null;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: it starts from the superclass hash, then adds each scalar field, with
        // null counting as 0.
        int result = super.hashCode();
        result = 31 * result + (sortIndex != null ? sortIndex.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (comingSoon != null ? comingSoon.hashCode() : 0);
        result = 31 * result + (contentLength != null ? contentLength.hashCode() : 0);
        result = 31 * result + (publicationDate != null ? publicationDate.hashCode() : 0);
        result = 31 * result + (numberOfPages != null ? numberOfPages.hashCode() : 0);
        result = 31 * result + (filteredByTags != null ? filteredByTags.hashCode() : 0);
        return result;
    }
}
