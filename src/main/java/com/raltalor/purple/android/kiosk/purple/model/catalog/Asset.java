/*
 * Models a downloadable item identified by a string id. New instances get a random UUID, and
 * stored ones read "id" after the superclass has read its own columns. fillValues writes the id
 * back under that same key.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import java.util.UUID;

public class Asset extends Download {

    protected String id;

    public Asset() {
        this.id = UUID.randomUUID().toString();
    }

    public Asset(final ContentValues cv) {
        super(cv);

        this.id = cv.getAsString("id");
    }

    @Override
    public void fillValues(final ContentValues values) {
        super.fillValues(values);

        values.put("id", this.id);
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Equality and hash depend only on the id and the exact runtime class, so inherited download
     * fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Asset asset = (Asset) o;

        return id != null ? id.equals(asset.id) : asset.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
