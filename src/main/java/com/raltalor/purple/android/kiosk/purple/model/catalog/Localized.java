/*
 * Abstract base holding the display description, display name, name, locale and thumbnail URL that
 * its subclasses share. It maps each of these to a snake_case column in both the ContentValues
 * constructor and fillValues. The thumbnails list is kept in memory only: it is neither persisted
 * nor part of equals or hashCode.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for entities with localizable attributes
 */
public abstract class Localized extends Entity {

    protected String displayDescription;
    protected String displayName;
    protected String name;
    protected String locale;
    protected String thumbnailUrl;
    /**
     * Kind-tagged thumbnail entries, starting as an empty list. Subclasses such as Issue export
     * them keyed by kind.
     */
    protected List<ResourceEntry> thumbnails = new ArrayList<>();


    protected Localized() {
        // empty
    }

    /**
     * Reads the superclass columns first, then the five localized columns. getAsString returns
     * null for an absent key, so missing columns leave fields null.
     */
    protected Localized(final ContentValues cv) {
        super(cv);

        displayDescription = cv.getAsString("display_description");
        displayName = cv.getAsString("display_name");
        name = cv.getAsString("name");
        locale = cv.getAsString("locale");
        thumbnailUrl = cv.getAsString("thumbnail_url");
    }

    /**
     * Writes exactly the keys the ContentValues constructor reads, so a row written here rebuilds
     * the same five fields.
     */
    @Override
    public void fillValues(final ContentValues values) {
        super.fillValues(values);

        values.put("display_description", displayDescription);
        values.put("display_name", displayName);
        values.put("name", name);
        values.put("locale", locale);
        values.put("thumbnail_url", thumbnailUrl);

    }

    /**
     * Returns the description of this object within the language specified by the locale
     *
     * @return the description
     */
    public String getDisplayDescription() {
        return displayDescription;
    }

    public void setDisplayDescription(final String displayDescription) {
        this.displayDescription = displayDescription;
    }

    /**
     * Returns the display name of this object within the language specified by the locale
     *
     * @return the name
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the name of this object within the language specified by the locale
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setLocale(final String locale) {
        this.locale = locale;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns the stored list itself, so a caller changing it changes this object.
     */
    public List<ResourceEntry> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(final List<ResourceEntry> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * Compares only the five localized fields with null-safe checks and never calls super.equals,
     * so superclass fields play no part. The exact-class check keeps different subclasses unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Localized localized = (Localized) o;

        if (displayDescription != null ? !displayDescription.equals(localized.displayDescription) :
                localized.displayDescription != null) {
            return false;
        }
        if (displayName != null ? !displayName.equals(localized.displayName) : localized
                .displayName != null) {
            return false;
        }
        if (name != null ? !name.equals(localized.name) : localized.name != null) {
            return false;
        }
        if (locale != null ? !locale.equals(localized.locale) : localized.locale != null) {
            return false;
        }
        return thumbnailUrl != null ? thumbnailUrl.equals(localized.thumbnailUrl) : localized.thumbnailUrl == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the multiplier 31, with null counting as 0.
        int result = displayDescription != null ? displayDescription.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        return result;
    }
}
