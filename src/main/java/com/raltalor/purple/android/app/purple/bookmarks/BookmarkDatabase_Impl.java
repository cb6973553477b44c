/*
 * Implements the bookmark Room database: its open helper creates, drops and checks the single
 * `bookmarks` table, an invalidation tracker watches that table, clearAllTables empties it, and
 * one shared DAO is handed out. createOpenHelper wires a RoomOpenHelper delegate into the
 * configured SQLite helper factory. When the database opens, the delegate stores it and starts
 * change tracking before any registered callback runs. The hash written into room_master_table is
 * the same one passed to RoomOpenHelper, so both must change together whenever the schema changes.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class BookmarkDatabase_Impl extends BookmarkDatabase {

   /**
    * Volatile so the unlocked fast-path read in bookmarkDao sees a DAO that another thread has
    * fully built.
    */
   private volatile BookmarkDao _bookmarkDao;


   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // 25 is the schema version given to the delegate. The first hash after the delegate is the
      // identity hash that also goes into room_master_table.
      RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(25) {
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            // Column order and NOT NULL flags must stay in step with the expected columns in
            // validateMigration, or an opened database fails validation.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `content_id` TEXT, `content_name` TEXT, `section` TEXT, `title` TEXT, `page` INTEGER NOT NULL, `page_label` TEXT, `note` TEXT, `thumbnail_path` TEXT, `presenter` TEXT, `state` BLOB, `created` INTEGER, `legacy` INTEGER NOT NULL, `pageId` TEXT, `pageAlias` TEXT, `sharingEnabled` INTEGER NOT NULL, `sharingText` TEXT, `sharingUrl` TEXT)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e2fc90165e92b5ae5748b40eaceb57fb\")");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
         }

         @Override
         protected void onCreate(SupportSQLiteDatabase _db) {
            if(BookmarkDatabase_Impl.this.mCallbacks != null) {
               int _size = BookmarkDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((RoomDatabase.Callback)BookmarkDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // Assigned before the tracker and callbacks run, so they already see an open database.
            BookmarkDatabase_Impl.this.mDatabase = _db;
            BookmarkDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if(BookmarkDatabase_Impl.this.mCallbacks != null) {
               int _size = BookmarkDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((RoomDatabase.Callback)BookmarkDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
               }
            }

         }

         @Override
         protected void validateMigration(SupportSQLiteDatabase _db) {
            // Each Column takes a name, a type, a not-null flag and a primary-key position; only
            // `id` has position 1, and only page, legacy and sharingEnabled are not-null, matching
            // their NOT NULL columns.
            HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<>(18);
            _columnsBookmarks.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
            _columnsBookmarks.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0));
            _columnsBookmarks.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0));
            _columnsBookmarks.put("section", new TableInfo.Column("section", "TEXT", false, 0));
            _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", false, 0));
            _columnsBookmarks.put("page", new TableInfo.Column("page", "INTEGER", true, 0));
            _columnsBookmarks.put("page_label", new TableInfo.Column("page_label", "TEXT", false, 0));
            _columnsBookmarks.put("note", new TableInfo.Column("note", "TEXT", false, 0));
            _columnsBookmarks.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0));
            _columnsBookmarks.put("presenter", new TableInfo.Column("presenter", "TEXT", false, 0));
            _columnsBookmarks.put("state", new TableInfo.Column("state", "BLOB", false, 0));
            _columnsBookmarks.put("created", new TableInfo.Column("created", "INTEGER", false, 0));
            _columnsBookmarks.put("legacy", new TableInfo.Column("legacy", "INTEGER", true, 0));
            _columnsBookmarks.put("pageId", new TableInfo.Column("pageId", "TEXT", false, 0));
            _columnsBookmarks.put("pageAlias", new TableInfo.Column("pageAlias", "TEXT", false, 0));
            _columnsBookmarks.put("sharingEnabled", new TableInfo.Column("sharingEnabled", "INTEGER", true, 0));
            _columnsBookmarks.put("sharingText", new TableInfo.Column("sharingText", "TEXT", false, 0));
            _columnsBookmarks.put("sharingUrl", new TableInfo.Column("sharingUrl", "TEXT", false, 0));
            HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<>(0);
            TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
            // Reads the table as it actually exists on disk. For example, a column left nullable
            // by a migration but declared not-null here makes the two infos unequal, and opening
            // fails with the expected and found layouts.
            TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
            if(!_infoBookmarks.equals(_existingBookmarks)) {
               throw new IllegalStateException("Migration didn\'t properly handle bookmarks(com.raltalor.purple.android.app.purple.bookmarks.PurpleBookmark).\n Expected:\n" + _infoBookmarks + "\n" + " Found:\n" + _existingBookmarks);
            }
         }
      }, "e2fc90165e92b5ae5748b40eaceb57fb", "517f3d32fcaf1eea51f0decaed4524d0");
      SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
      return config.sqliteOpenHelperFactory.create(configuration);
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      // Only `bookmarks` is watched, so observers are told about changes to that table alone.
      return new InvalidationTracker(this, new String[]{"bookmarks"});
   }

   @Override
   public void clearAllTables() {
      // Blocking work, so calls from the main thread are rejected before anything is deleted.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `bookmarks`");
         super.setTransactionSuccessful();
      } finally {
         // Runs even if the delete throws, so the transaction is always closed.
         super.endTransaction();
         // A full WAL checkpoint pushes the deletion into the main database file before the file
         // is compacted.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction
         // is still open.
         if(!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public BookmarkDao bookmarkDao() {
      // Double-checked locking: after the first call, the DAO is returned without taking the lock.
      if(this._bookmarkDao != null) {
         return this._bookmarkDao;
      } else {
         synchronized(this) {
            // Checked again under the lock so that two racing threads cannot each create a DAO.
            if(this._bookmarkDao == null) {
               this._bookmarkDao = new BookmarkDao2(this);
            }

            return this._bookmarkDao;
         }
      }
   }
}
