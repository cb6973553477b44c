package com.raltalor.purple.android.kiosk.purple.database;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Category;

import io.reactivex.Single;

import java.util.List;

/**
 * Room DAO of the kiosk database; {@link CategoryDao} is its generated implementation.
 */
public abstract class BaseCategoryDao {

    /** All categories of the {@code categories} table, in no particular order. */
    public abstract Single<List<Category>> getAll();
}
