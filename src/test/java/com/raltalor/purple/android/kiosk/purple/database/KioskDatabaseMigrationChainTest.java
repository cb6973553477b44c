package com.raltalor.purple.android.kiosk.purple.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltalor.purple.android.kiosk.purple.PurpleKioskModule;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Old kiosk databases reach version 14 through the migrations the kiosk module registers
 * ({@link PurpleKioskModule#createKioskDatabase}): Room checks every table against the version 14 schema when it opens
 * the database.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskDatabaseMigrationChainTest {

    private static final String DISPLAY = "display_description TEXT, display_name TEXT, name TEXT, locale TEXT, thumbnail_url TEXT, ";

    private static final String BASE_ISSUE = DISPLAY + "product_id TEXT, `index` INTEGER, version INTEGER, coming_soon INTEGER, content_length INTEGER, pub_date TEXT, number_of_pages INTEGER, ";

    /** A version 2 kiosk: no foreign keys, text publication dates and {@code index} columns. */
    private static final String[] SCHEMA_2 = {
            "CREATE TABLE publications (" + DISPLAY + "id TEXT PRIMARY KEY, `index` INTEGER, version INTEGER)",
            "CREATE TABLE issues (" + BASE_ISSUE + "id TEXT PRIMARY KEY, paid INTEGER, publication_id TEXT)",
            "CREATE TABLE preview_issues (" + BASE_ISSUE + "id TEXT PRIMARY KEY, issue_id TEXT)",
            "CREATE TABLE promo_contents (" + BASE_ISSUE + "id TEXT PRIMARY KEY)",
            "CREATE TABLE content_bundles (version INTEGER, url TEXT, content_length INTEGER, issue_id TEXT, preview_issue_id TEXT, promo_content_id TEXT, id TEXT PRIMARY KEY)",
            "CREATE TABLE assets (version INTEGER, url TEXT, content_length INTEGER, issue_id TEXT, preview_issue_id TEXT, promo_content_id TEXT, id TEXT PRIMARY KEY)",
            "CREATE TABLE properties (id TEXT PRIMARY KEY, name TEXT, value TEXT, issue_id TEXT, publication_id TEXT)",
            "CREATE TABLE subscriptions (" + DISPLAY + "product_id TEXT, id TEXT PRIMARY KEY, period TEXT, `index` INTEGER, publication_id TEXT)",
            "CREATE TABLE thumbnails (id TEXT PRIMARY KEY, kind TEXT, url TEXT, issue_id TEXT)",
            "INSERT INTO publications (id, `index`, version) VALUES ('news', 3, 1)",
            "INSERT INTO issues (id, publication_id, `index`, pub_date, paid, version) VALUES ('news-1', 'news', 7, '2018-03-01 00:00:00', 1, 2)",
            "INSERT INTO content_bundles (id, issue_id, url, version) VALUES ('news-1-bundle', 'news-1', 'content/news-1.pkar', 2)",
            "INSERT INTO thumbnails (id, kind, url, issue_id) VALUES ('news-1-thumb', 'cover', 'thumbs/news-1.png', 'news-1')",
    };

    /** Opens the old database as the app does, with the migrations the kiosk module registers. */
    private static KioskDatabase open(Context context) {
        return PurpleKioskModule.createKioskDatabase(RuntimeEnvironment.getApplication());
    }

    private static void createOld(Context context, String name, int version, String... statements) {
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            old.execSQL(statement);
        }
        old.setVersion(version);
        old.close();
    }

    @Test
    public void version2DatabaseMigratesTo14AndKeepsTheCatalog() {
        Context context = RuntimeEnvironment.getApplication();
        createOld(context, "kiosk.db", 2, SCHEMA_2);

        KioskDatabase database = open(context);
        try {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            assertEquals(14, db.getVersion());
            try (Cursor cursor = db.query("SELECT sort_index, publication_date, paid FROM issues WHERE id = 'news-1'")) {
                assertTrue(cursor.moveToFirst());
                assertEquals(7, cursor.getInt(0));
                assertEquals(1519862400000L, cursor.getLong(1));
                assertEquals(1, cursor.getInt(2));
            }
            Catalog catalog = new SqliteKioskRepository(database).getKiosk().blockingGet();
            Issue issue = catalog.getPublications().get(0).getCategories().get(0);
            assertEquals("news-1", issue.getId());
            assertEquals(1, issue.getChapters().size());

            // the foreign keys came with 10→11: deleting the publication takes its issue, bundles and thumbnails
            db.execSQL("DELETE FROM publications WHERE id = 'news'");
            try (Cursor cursor = db.query("SELECT (SELECT count(*) FROM issues) + (SELECT count(*) FROM content_bundles)"
                    + " + (SELECT count(*) FROM thumbnails)")) {
                assertTrue(cursor.moveToFirst());
                assertEquals(0, cursor.getInt(0));
            }
        } finally {
            database.close();
        }
    }

    @Test
    public void version1DatabaseIsDroppedAndRecreatedEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        createOld(context, "kiosk.db", 1,
                "CREATE TABLE issues (id TEXT, title TEXT)",
                "CREATE TABLE kiosk_cache (key TEXT, value TEXT)",
                "INSERT INTO issues VALUES ('old', 'Old issue')");

        KioskDatabase database = open(context);
        try {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            assertEquals(14, db.getVersion());
            try (Cursor cursor = db.query("SELECT count(*) FROM issues")) {
                assertTrue(cursor.moveToFirst());
                assertEquals(0, cursor.getInt(0));
            }
            try (Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE name = 'kiosk_cache'")) {
                assertFalse(cursor.moveToFirst());
            }
        } finally {
            database.close();
        }
    }
}
