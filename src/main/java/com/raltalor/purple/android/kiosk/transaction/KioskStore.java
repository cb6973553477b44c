/*
 * Declares the storage operations for kiosk data: loading the catalog, on its own or by an integer
 * id, as a Single, and a generic query that maps the database into an Observable. It also declares
 * a transactional call that turns a cursor query and a ContentValues mapping into a value and may
 * throw, and a stream of Publication2 items.
 */
package com.raltalor.purple.android.kiosk.transaction;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.Single;

/**
 * Interface for kiosk store operations.
 */
public interface KioskStore {

    /**
     * Each Single emits one catalog or an error.
     */
    Single<Catalog> getKiosk();

    Single<Catalog> getKioskById(int id);

    <T> Observable<T> queryList(Function<SupportSQLiteDatabase, T> mapping);

    <T> T runInTransaction(Function<SupportSQLiteDatabase, Cursor> query, Function<ContentValues, T> mapping)
        throws Exception;

    /**
     * Publication2 items are delivered as an Observable stream rather than a single result.
     */
    Observable<Publication2> observeIssues();
}
