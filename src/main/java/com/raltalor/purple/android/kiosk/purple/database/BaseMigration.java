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

        /** The columns of a table, in their order; empty when the table doesn't exist. */
        public List<String> columns(SupportSQLiteDatabase database, String table) {
            final List<String> columns = new ArrayList<>();
            try (Cursor cursor = database.query("PRAGMA table_info(`" + table + "`)")) {
                final int name = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(name));
                }
            }
            return columns;
        }

        /** Adds a column unless the table has it already. */
        public void addColumn(SupportSQLiteDatabase database, String table, String column, String type) {
            if (!columns(database, table).contains(column)) {
                database.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + type);
            }
        }

        /**
         * Replaces a table by one made with the given statement (which creates {@code table}), keeping the rows and
         * the values of the columns both have; creates the table when it doesn't exist. The old table's indices go
         * with it. Other tables' foreign keys keep pointing at the table's name.
         */
        public void rebuildTable(SupportSQLiteDatabase database, String table, String createStatement) {
            final List<String> oldColumns = columns(database, table);
            if (oldColumns.isEmpty()) {
                database.execSQL(createStatement);
                return;
            }
            final String newTable = table + "_new";
            database.execSQL(dropTable(newTable));
            database.execSQL(createStatement.replaceFirst("`" + table + "`", "`" + newTable + "`"));
            final List<String> kept = new ArrayList<>();
            for (String column : columns(database, newTable)) {
                if (oldColumns.contains(column)) {
                    kept.add("`" + column + "`");
                }
            }
            final String columnList = android.text.TextUtils.join(", ", kept);
            database.execSQL("INSERT OR IGNORE INTO `" + newTable + "` (" + columnList + ") SELECT " + columnList
                    + " FROM `" + table + "`");
            database.execSQL(dropTable(table));
            database.execSQL("ALTER TABLE `" + newTable + "` RENAME TO `" + table + "`");
        }
    }
}
