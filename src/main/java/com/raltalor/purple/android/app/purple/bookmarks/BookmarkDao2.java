/*
 * Saves, changes, removes and reads bookmark rows in the `bookmarks` table of a RoomDatabase,
 * mapping each column to and from a BookmarkEntity. The constructor builds four reusable statement
 * helpers: insert, delete by id, update by id and delete-all. The write methods run these helpers
 * inside a transaction on the shared database. The read methods bind their arguments once, then
 * return Flowables that run the query through RxRoom again each time the `bookmarks` table is
 * reported as changed, building a new entity from each cursor row. The bind indices in the insert
 * and update binders must follow the column order written in their SQL strings.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method goes through the single database handed to the constructor. Write methods block the
 * calling thread, while read methods return Flowables and only query when subscribed and when the
 * table is invalidated.
 */
public class BookmarkDao2 implements BookmarkDao {

    /**
     * Shared by every method. It opens and ends the write transactions, and it runs each read
     * query.
     */
    private final RoomDatabase __db;

    /**
     * Writes one entity as a full 18-column row. The values are bound in the order of the column
     * list in its INSERT statement.
     */
    private final EntityInsertionAdapter __insertionAdapterOfBookmark;

    /**
     * Binds only the entity's id, so the other fields of the entity passed in do not affect which
     * row is deleted.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookmark;

    /**
     * Binds 19 parameters: 18 SET values and then the id again for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookmark;

    /**
     * A single statement reused for every deleteAll call. It is taken with acquire and must be
     * returned with release after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Only builds the helpers and keeps them. No SQL runs here, and no table is touched until one
     * of the methods below is called.
     */
    public BookmarkDao2(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<BookmarkEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkEntity value) {
                // A null id is bound as SQL NULL instead of being left out, so the statement
                // always supplies exactly 18 values for its fixed column list.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
                // Each nullable String field follows the same pattern: a null field becomes SQL
                // NULL, and any other value is bound as text at its column position.
                if (value.getContentId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContentId());
                }
                if (value.getContentName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContentName());
                }
                if (value.getSection() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSection());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTitle());
                }
                // The page number is a primitive, so it is bound directly with no null check. It
                // is stored as an integer at position 6, the sixth column in the list.
                stmt.bindLong(6, value.getPageNumber());
                if (value.getPageLabel() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPageLabel());
                }
                if (value.getNote() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getNote());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getThumbnailPath());
                }
                if (value.getPresenter() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPresenter());
                }
                if (value.getState() == null) {
                    stmt.bindNull(11);
                } else {
                    // The state bytes are stored as a BLOB. On read, getBlob returns them as a
                    // byte array.
                    stmt.bindBlob(11, value.getState());
                }
                if (value.getCreated() == null) {
                    // A null creation value becomes NULL. The readers check isNull for this
                    // column, so a null Long round-trips as null.
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getCreated().longValue());
                }
                final Integer _tmp;
                // The legacy flag is stored as an integer, 1 for true and 0 for false. The readers
                // treat any non-zero value as true, so a stored 1 reads back as true and 0 as
                // false.
                _tmp = value.isLegacy() ? 1 : 0;
                stmt.bindLong(13, _tmp.longValue());
                if (value.getPageId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getPageId());
                }
                if (value.getPageAlias() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPageAlias());
                }
                final Integer _tmp_1;
                // The sharing flag uses the same 1/0 encoding as the legacy flag and sits at
                // position 16.
                _tmp_1 = value.isSharingEnabled() ? 1 : 0;
                stmt.bindLong(16, _tmp_1.longValue());
                if (value.getSharingText() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSharingText());
                }
                if (value.getSharingUrl() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSharingUrl());
                }
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint conflict such as a duplicate id aborts this
                // statement and raises an exception. The surrounding transaction then ends without
                // being marked successful. The eighteen ? marks map in order to bind indices 1 to
                // 18 above.
                return "INSERT OR ABORT INTO `bookmarks`(`id`,`content_id`,`content_name`,`section`,`title`,`page`,`page_label`,`note`,`thumbnail_path`,`presenter`,`state`,`created`,`legacy`,`pageId`,`pageAlias`,`sharingEnabled`,`sharingText`,`sharingUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<BookmarkEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkEntity value) {
                // Only the id is bound. If the id is null, the condition becomes `id = NULL`,
                // which no row satisfies in SQL, so nothing is deleted and the count is 0.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
            }

            @Override
            public String createQuery() {
                // Deletes at most the rows that share the given id. The number of affected rows is
                // what the delete method returns.
                return "DELETE FROM `bookmarks` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<BookmarkEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkEntity value) {
                // Positions 1 to 18 mirror the insert binder exactly, so a change to the column
                // list must be made in both places.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
                if (value.getContentId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContentId());
                }
                if (value.getContentName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContentName());
                }
                if (value.getSection() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSection());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTitle());
                }
                stmt.bindLong(6, value.getPageNumber());
                if (value.getPageLabel() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPageLabel());
                }
                if (value.getNote() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getNote());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getThumbnailPath());
                }
                if (value.getPresenter() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPresenter());
                }
                if (value.getState() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindBlob(11, value.getState());
                }
                if (value.getCreated() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getCreated().longValue());
                }
                final Integer _tmp;
                _tmp = value.isLegacy() ? 1 : 0;
                stmt.bindLong(13, _tmp.longValue());
                if (value.getPageId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getPageId());
                }
                if (value.getPageAlias() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPageAlias());
                }
                final Integer _tmp_1;
                _tmp_1 = value.isSharingEnabled() ? 1 : 0;
                stmt.bindLong(16, _tmp_1.longValue());
                if (value.getSharingText() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSharingText());
                }
                if (value.getSharingUrl() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSharingUrl());
                }

                // Index 19 is the WHERE placeholder and receives the same id as index 1. The row's
                // id is therefore written back unchanged while every other column is replaced. A
                // null id matches no row and changes nothing.
                if (value.getId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getId().longValue());
                }
            }

            @Override
            public String createQuery() {
                // If no row has the given id, the UPDATE affects zero rows and raises no error. OR
                // ABORT applies only when a constraint conflict occurs.
                return "UPDATE OR ABORT `bookmarks` SET `id` = ?,`content_id` = ?,`content_name` = ?,`section` = ?,`title` = ?,`page` = ?,`page_label` = ?,`note` = ?,`thumbnail_path` = ?,`presenter` = ?,`state` = ?,`created` = ?,`legacy` = ?,`pageId` = ?,`pageAlias` = ?,`sharingEnabled` = ?,`sharingText` = ?,`sharingUrl` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in the table is removed.
                return "DELETE FROM bookmarks";
            }
        };
    }

    @Override
    public void insert(BookmarkEntity bookmark) {
        // Each write runs in its own transaction. Because of the try/finally, a failure inside
        // still reaches endTransaction.
        __db.beginTransaction();
        try {
            // A single insert; the generated row id is not returned to the caller.
            __insertionAdapterOfBookmark.insert(bookmark);
            // This is reached only if the insert returned normally. If it threw, endTransaction
            // runs without this mark and the change is rolled back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the number of rows deleted. For example, it returns 1 when a row with the entity's
     * id exists, and 0 when no row matches or the id is null.
     */
    public int delete(BookmarkEntity bookmark) {
        int total = 0;
        __db.beginTransaction();
        try {
            // handle returns the affected row count for this one entity. It is added to total so
            // that the count survives past the finally block.
            total += __deletionAdapterOfBookmark.handle(bookmark);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return total;
    }

    /**
     * Unlike delete, this discards the affected row count. A caller cannot tell whether a row with
     * that id existed.
     */
    public void update(BookmarkEntity bookmark) {
        __db.beginTransaction();
        try {
            __updateAdapterOfBookmark.handle(bookmark);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction begins, so the finally block
        // always has a statement to release.
        final SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete runs the DELETE. The number of rows it removed is not passed on
            // to the caller.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction and is inside the finally block. The statement is
            // returned for reuse even when the delete throws.
            __preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public Flowable<Long> countBookmarks() {
        // count(id) counts only rows whose id is not NULL. An aggregate without GROUP BY always
        // yields one row, even for an empty table, where it gives 0.
        final String _sql = "SELECT count(id) FROM bookmarks";
        // The query has no arguments. This one statement object serves every run of the callable
        // below for the life of the returned Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // RxRoom runs the callable when the Flowable is subscribed to, and again whenever Room
        // reports a change to a table listed here. Writes through this class to `bookmarks`
        // therefore produce a new count.
        return RxRoom.createFlowable(__db, new String[]{"bookmarks"}, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Long _result;
                    // The result is null only if the cursor has no first row or the value in
                    // column 0 is NULL. A normal count gives a Long, for example 0 for an empty
                    // table.
                    if (_cursor.moveToFirst()) {
                        final Long _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every run, including when reading it throws. Only
                    // the statement outlives a single call.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The acquired statement goes back to RoomSQLiteQuery's pool only when the
                // callable is finalized. It stays in use as long as the Flowable holds the
                // callable.
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<BookmarkEntity>> getAllBookmarks() {
        // Selects every column of every row, with no ordering. The row order is whatever SQLite
        // returns.
        final String _sql = "SELECT * FROM bookmarks";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createFlowable(__db, new String[]{"bookmarks"}, new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up by name once per run, not once per row. A
                    // name missing from the result makes getColumnIndexOrThrow throw, and that run
                    // of the query fails.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
                    final int _cursorIndexOfContentName = _cursor.getColumnIndexOrThrow("content_name");
                    final int _cursorIndexOfSection = _cursor.getColumnIndexOrThrow("section");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("page");
                    final int _cursorIndexOfPageLabel = _cursor.getColumnIndexOrThrow("page_label");
                    final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
                    final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail_path");
                    final int _cursorIndexOfPresenter = _cursor.getColumnIndexOrThrow("presenter");
                    final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfLegacy = _cursor.getColumnIndexOrThrow("legacy");
                    final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
                    final int _cursorIndexOfPageAlias = _cursor.getColumnIndexOrThrow("pageAlias");
                    final int _cursorIndexOfSharingEnabled = _cursor.getColumnIndexOrThrow("sharingEnabled");
                    final int _cursorIndexOfSharingText = _cursor.getColumnIndexOrThrow("sharingText");
                    final int _cursorIndexOfSharingUrl = _cursor.getColumnIndexOrThrow("sharingUrl");
                    // The list is sized up front to the cursor's row count. An empty table
                    // produces an empty list, never null.
                    final List<BookmarkEntity> _result = new ArrayList<>(_cursor.getCount());
                    // A fresh cursor sits before the first row, so moveToNext both advances and
                    // ends the loop after the last row.
                    while (_cursor.moveToNext()) {
                        final BookmarkEntity _item;
                        _item = new BookmarkEntity();
                        final Long _tmp;
                        // The id is checked with isNull so that a NULL id becomes a null Long,
                        // rather than whatever getLong yields for NULL.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.setId(_tmp);
                        final String _tmp_1;
                        // String columns are passed straight to the setters with no null check,
                        // unlike the id and created columns.
                        _tmp_1 = _cursor.getString(_cursorIndexOfContentId);
                        _item.setContentId(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfContentName);
                        _item.setContentName(_tmp_2);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfSection);
                        _item.setSection(_tmp_3);
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmp_4);
                        final int _tmp_5;
                        // The page is read as an int, matching the primitive pageNumber field that
                        // the writers bind with bindLong.
                        _tmp_5 = _cursor.getInt(_cursorIndexOfPageNumber);
                        _item.setPageNumber(_tmp_5);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfPageLabel);
                        _item.setPageLabel(_tmp_6);
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfNote);
                        _item.setNote(_tmp_7);
                        final String _tmp_8;
                        _tmp_8 = _cursor.getString(_cursorIndexOfThumbnail);
                        _item.setThumbnailPath(_tmp_8);
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfPresenter);
                        _item.setPresenter(_tmp_9);
                        final byte[] _tmp_10;
                        // The state blob is copied into a new byte array for each row. Each entity
                        // gets its own array.
                        _tmp_10 = _cursor.getBlob(_cursorIndexOfState);
                        _item.setState(_tmp_10);
                        final Long _tmp_11;
                        // The created column gets the same isNull guard as the id, so it keeps the
                        // null case that the writers store for a null value.
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp_11 = null;
                        } else {
                            _tmp_11 = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        _item.setCreated(_tmp_11);
                        final boolean _tmp_12;
                        // Decodes the 1/0 flag written by the binders: a stored 1 becomes true and
                        // 0 becomes false.
                        _tmp_12 = _cursor.getInt(_cursorIndexOfLegacy) != 0;
                        _item.setLegacy(_tmp_12);
                        final String _tmp_13;
                        _tmp_13 = _cursor.getString(_cursorIndexOfPageId);
                        _item.setPageId(_tmp_13);
                        final String _tmp_14;
                        _tmp_14 = _cursor.getString(_cursorIndexOfPageAlias);
                        _item.setPageAlias(_tmp_14);
                        final boolean _tmp_15;
                        final int _tmp_16;
                        // The sharing flag is read as an int and compared with zero, giving the
                        // same mapping as the legacy flag.
                        _tmp_16 = _cursor.getInt(_cursorIndexOfSharingEnabled);
                        _tmp_15 = _tmp_16 != 0;
                        _item.setSharingEnabled(_tmp_15);
                        final String _tmp_17;
                        _tmp_17 = _cursor.getString(_cursorIndexOfSharingText);
                        _item.setSharingText(_tmp_17);
                        final String _tmp_18;
                        _tmp_18 = _cursor.getString(_cursorIndexOfSharingUrl);
                        _item.setSharingUrl(_tmp_18);
                        // A new entity is built for every row on every run. Lists emitted earlier
                        // are not changed by later emissions.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases this query's statement in the same way as countBookmarks: once, when the
            // callable is finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<BookmarkEntity>> getBookmarksByContent(String contentId, String contentAlias) {
        // Rows are kept only if content_id does not match the LIKE pattern and equals either
        // argument. SQLite's LIKE has no escape character unless an ESCAPE clause is given.
        final String _sql = "SELECT * FROM bookmarks WHERE content_id NOT LIKE '\\%/\\%' AND (content_id = ? OR content_id = ?)";
        // Two parameters are reserved, one for each `content_id = ?` in the order the SQL names
        // them. They are bound below before the Flowable is created.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null argument is bound as NULL. Because `content_id = NULL` is never true in SQL,
        // passing null as contentId means only contentAlias can match, and the reverse also holds.
        if (contentId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentId);
        }
        // Index 2 belongs to the second equality in the OR. Swapping the two arguments does not
        // change the result, because the two tests are joined by OR.
        _argIndex = 2;
        if (contentAlias == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentAlias);
        }
        // The arguments are fixed when this method is called. Each re-run after a table change
        // repeats the same filtered query with the same values.
        return RxRoom.createFlowable(__db, new String[]{"bookmarks"}, new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
                    final int _cursorIndexOfContentName = _cursor.getColumnIndexOrThrow("content_name");
                    final int _cursorIndexOfSection = _cursor.getColumnIndexOrThrow("section");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("page");
                    final int _cursorIndexOfPageLabel = _cursor.getColumnIndexOrThrow("page_label");
                    final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
                    final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail_path");
                    final int _cursorIndexOfPresenter = _cursor.getColumnIndexOrThrow("presenter");
                    final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfLegacy = _cursor.getColumnIndexOrThrow("legacy");
                    final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
                    final int _cursorIndexOfPageAlias = _cursor.getColumnIndexOrThrow("pageAlias");
                    final int _cursorIndexOfSharingEnabled = _cursor.getColumnIndexOrThrow("sharingEnabled");
                    final int _cursorIndexOfSharingText = _cursor.getColumnIndexOrThrow("sharingText");
                    final int _cursorIndexOfSharingUrl = _cursor.getColumnIndexOrThrow("sharingUrl");
                    // Row mapping is the same as in getAllBookmarks, so any column added to the
                    // table has to be added to each of the three mapping loops.
                    final List<BookmarkEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BookmarkEntity _item;
                        _item = new BookmarkEntity();
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.setId(_tmp);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfContentId);
                        _item.setContentId(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfContentName);
                        _item.setContentName(_tmp_2);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfSection);
                        _item.setSection(_tmp_3);
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmp_4);
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfPageNumber);
                        _item.setPageNumber(_tmp_5);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfPageLabel);
                        _item.setPageLabel(_tmp_6);
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfNote);
                        _item.setNote(_tmp_7);
                        final String _tmp_8;
                        _tmp_8 = _cursor.getString(_cursorIndexOfThumbnail);
                        _item.setThumbnailPath(_tmp_8);
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfPresenter);
                        _item.setPresenter(_tmp_9);
                        final byte[] _tmp_10;
                        _tmp_10 = _cursor.getBlob(_cursorIndexOfState);
                        _item.setState(_tmp_10);
                        final Long _tmp_11;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp_11 = null;
                        } else {
                            _tmp_11 = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        _item.setCreated(_tmp_11);
                        final boolean _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfLegacy) != 0;
                        _item.setLegacy(_tmp_12);
                        final String _tmp_13;
                        _tmp_13 = _cursor.getString(_cursorIndexOfPageId);
                        _item.setPageId(_tmp_13);
                        final String _tmp_14;
                        _tmp_14 = _cursor.getString(_cursorIndexOfPageAlias);
                        _item.setPageAlias(_tmp_14);
                        final boolean _tmp_15;
                        final int _tmp_16;
                        _tmp_16 = _cursor.getInt(_cursorIndexOfSharingEnabled);
                        _tmp_15 = _tmp_16 != 0;
                        _item.setSharingEnabled(_tmp_15);
                        final String _tmp_17;
                        _tmp_17 = _cursor.getString(_cursorIndexOfSharingText);
                        _item.setSharingText(_tmp_17);
                        final String _tmp_18;
                        _tmp_18 = _cursor.getString(_cursorIndexOfSharingUrl);
                        _item.setSharingUrl(_tmp_18);
                        _result.add(_item);
                    }
                    // The result holds only the rows that passed the filter. With no matches it is
                    // an empty list, not null.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The two bound arguments stay attached to this statement until it is released here.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<BookmarkEntity>> getBookmarksByContentAndPage(String contentId, String contentAlias, int pageNumber) {
        // This is the same filter as getBookmarksByContent, plus an exact match on page. For
        // example, with pageNumber 5, only rows stored with page 5 for either id are returned.
        final String _sql = "SELECT * FROM bookmarks WHERE content_id NOT LIKE '\\%/\\%' AND (content_id = ? OR content_id = ?) AND page = ?";
        // Three parameters are reserved: contentId at index 1, contentAlias at index 2 and the
        // page at index 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (contentId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentId);
        }
        _argIndex = 2;
        if (contentAlias == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentAlias);
        }
        _argIndex = 3;
        // The int page is widened to a long for binding. It compares against the integer stored by
        // the writers through bindLong at position 6.
        _statement.bindLong(_argIndex, pageNumber);
        // The Flowable is tied to the `bookmarks` table as a whole. An edit to any bookmark
        // triggers a re-run, even when the matching rows are unchanged.
        return RxRoom.createFlowable(__db, new String[]{"bookmarks"}, new Callable<List<BookmarkEntity>>() {
            @Override
            public List<BookmarkEntity> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
                    final int _cursorIndexOfContentName = _cursor.getColumnIndexOrThrow("content_name");
                    final int _cursorIndexOfSection = _cursor.getColumnIndexOrThrow("section");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfPageNumber = _cursor.getColumnIndexOrThrow("page");
                    final int _cursorIndexOfPageLabel = _cursor.getColumnIndexOrThrow("page_label");
                    final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
                    final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail_path");
                    final int _cursorIndexOfPresenter = _cursor.getColumnIndexOrThrow("presenter");
                    final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfLegacy = _cursor.getColumnIndexOrThrow("legacy");
                    final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageId");
                    final int _cursorIndexOfPageAlias = _cursor.getColumnIndexOrThrow("pageAlias");
                    final int _cursorIndexOfSharingEnabled = _cursor.getColumnIndexOrThrow("sharingEnabled");
                    final int _cursorIndexOfSharingText = _cursor.getColumnIndexOrThrow("sharingText");
                    final int _cursorIndexOfSharingUrl = _cursor.getColumnIndexOrThrow("sharingUrl");
                    // An empty list is emitted when no bookmark for the content sits on that page.
                    final List<BookmarkEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BookmarkEntity _item;
                        _item = new BookmarkEntity();
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.setId(_tmp);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfContentId);
                        _item.setContentId(_tmp_1);
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfContentName);
                        _item.setContentName(_tmp_2);
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfSection);
                        _item.setSection(_tmp_3);
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmp_4);
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfPageNumber);
                        _item.setPageNumber(_tmp_5);
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfPageLabel);
                        _item.setPageLabel(_tmp_6);
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfNote);
                        _item.setNote(_tmp_7);
                        final String _tmp_8;
                        _tmp_8 = _cursor.getString(_cursorIndexOfThumbnail);
                        _item.setThumbnailPath(_tmp_8);
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfPresenter);
                        _item.setPresenter(_tmp_9);
                        final byte[] _tmp_10;
                        _tmp_10 = _cursor.getBlob(_cursorIndexOfState);
                        _item.setState(_tmp_10);
                        final Long _tmp_11;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp_11 = null;
                        } else {
                            _tmp_11 = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        _item.setCreated(_tmp_11);
                        final boolean _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfLegacy) != 0;
                        _item.setLegacy(_tmp_12);
                        final String _tmp_13;
                        _tmp_13 = _cursor.getString(_cursorIndexOfPageId);
                        _item.setPageId(_tmp_13);
                        final String _tmp_14;
                        _tmp_14 = _cursor.getString(_cursorIndexOfPageAlias);
                        _item.setPageAlias(_tmp_14);
                        final boolean _tmp_15;
                        final int _tmp_16;
                        _tmp_16 = _cursor.getInt(_cursorIndexOfSharingEnabled);
                        _tmp_15 = _tmp_16 != 0;
                        _item.setSharingEnabled(_tmp_15);
                        final String _tmp_17;
                        _tmp_17 = _cursor.getString(_cursorIndexOfSharingText);
                        _item.setSharingText(_tmp_17);
                        final String _tmp_18;
                        _tmp_18 = _cursor.getString(_cursorIndexOfSharingUrl);
                        _item.setSharingUrl(_tmp_18);
                        _result.add(_item);
                    }
                    // Each emission is a new list, built in cursor order, of the rows found for
                    // that content and page.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // This is the same release-on-finalize rule as the other queries, with all three bound
            // arguments discarded along with the statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
