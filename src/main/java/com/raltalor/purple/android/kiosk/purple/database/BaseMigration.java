package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mu.KLogger;
import mu.KLogging;

/**
 * Base class of the kiosk database migrations, with the helpers they share.
 */
public abstract class BaseMigration extends Migration {

    public static final Companion Companion = new Companion();

    protected BaseMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    public static final class Companion extends KLogging {

        private Companion() {
        }

        public KLogger logger() {
            return getLogger();
        }

        /** The statement that drops a table if it exists. */
        public String dropTable(String table) {
            return "DROP TABLE IF EXISTS `" + table + "`";
        }

        /** Drops every table of the app (not SQLite's, Android's or Room's own). */
        public void dropAllTables(SupportSQLiteDatabase database) {
            final List<String> tables = new ArrayList<>();
            try (Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT LIKE 'sqlite_%' AND name NOT IN ('android_metadata', 'room_master_table')")) {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            }
            for (String table : tables) {
                database.execSQL(dropTable(table));
            }
        }
    }
}
