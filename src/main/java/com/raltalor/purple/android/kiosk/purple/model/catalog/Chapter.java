/*
 * Models a downloadable chapter with its own string id and page count. These are persisted through
 * the "id" and "number_of_pages" columns on top of the columns its superclass writes, and new
 * chapters get a random UUID.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import java.util.UUID;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesUtils;

public class Chapter extends Download {

    protected Integer numberOfPages = 0;

    protected String id;

    public Chapter() {
        this.id = UUID.randomUUID().toString();
    }

    public Chapter(final ContentValues cv) {
        super(cv);

        id = cv.getAsString("id");
        // Passes 0 as the default to the helper, matching the field's initial value.
        numberOfPages = ContentValuesUtils.getInteger(cv, "number_of_pages", 0);
    }

    @Override
    public void fillValues(final ContentValues values) {
        super.fillValues(values);

        values.put("id", id);
        values.put("number_of_pages", numberOfPages);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(final int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    /**
     * Unlike Asset, equality first requires the inherited Download fields to match through
     * super.equals, then compares the id and page count.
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

        final Chapter chapter = (Chapter) o;

        if (!id.equals(chapter.id)) {
            return false;
        }
        return numberOfPages != null ? numberOfPages.equals(chapter.numberOfPages) : chapter.numberOfPages == null;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash so hashCode stays consistent with the super.equals check
        // in equals.
        int result = super.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + (numberOfPages != null ? numberOfPages.hashCode() : 0);
        return result;
    }
}
