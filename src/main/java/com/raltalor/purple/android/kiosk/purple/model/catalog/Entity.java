package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

/**
 * Base class of the catalog objects that are stored as rows of the kiosk database.
 */
public abstract class Entity {

    protected Entity() {
        // empty
    }

    protected Entity(final ContentValues contentValues) {
        // the subclasses read their own columns
    }

    /**
     * Fills the given values with this entity's columns. The values are cleared first, so one instance can be
     * reused for many rows.
     */
    public void fillValues(final ContentValues values) {
        values.clear();
    }
}
