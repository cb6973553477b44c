package com.raltalor.purple.android.kiosk.purple.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KioskDatabaseMigrationTest {

    /** The version 14 schema less what 13→14 adds. */
    private static final String[] SCHEMA_13 = {
            "CREATE TABLE IF NOT EXISTS `publications` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `id` TEXT NOT NULL, `sort_index` INTEGER, `version` INTEGER, `current_issue_id` TEXT, `print_subscription_enabled` INTEGER, `free_consumable` INTEGER, `free_consumption_days` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `id` TEXT NOT NULL, `external_id` TEXT, `paid` INTEGER, `locked` INTEGER, `publication_id` TEXT, `alias` TEXT, `forceContentPageShareEnabled` INTEGER, `content_share_icon_disabled` INTEGER, `tags` TEXT, `categories` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE  INDEX `index_issues_publication_id` ON `issues` (`publication_id`)",
            "CREATE TABLE IF NOT EXISTS `preview_issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `id` TEXT NOT NULL, `issue_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE  INDEX `index_preview_issues_issue_id` ON `preview_issues` (`issue_id`)",
            "CREATE TABLE IF NOT EXISTS `promo_contents` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `id` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `assets` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX `index_assets_issue_id_preview_issue_id_promo_content_id` ON `assets` (`issue_id`, `preview_issue_id`, `promo_content_id`)",
            "CREATE  INDEX `index_assets_issue_id` ON `assets` (`issue_id`)",
            "CREATE  INDEX `index_assets_preview_issue_id` ON `assets` (`preview_issue_id`)",
            "CREATE  INDEX `index_assets_promo_content_id` ON `assets` (`promo_content_id`)",
            "CREATE TABLE IF NOT EXISTS `content_bundles` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, `number_of_pages` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX `index_content_bundles_issue_id_preview_issue_id_promo_content_id` ON `content_bundles` (`issue_id`, `preview_issue_id`, `promo_content_id`)",
            "CREATE  INDEX `index_content_bundles_issue_id` ON `content_bundles` (`issue_id`)",
            "CREATE  INDEX `index_content_bundles_preview_issue_id` ON `content_bundles` (`preview_issue_id`)",
            "CREATE  INDEX `index_content_bundles_promo_content_id` ON `content_bundles` (`promo_content_id`)",
            "CREATE TABLE IF NOT EXISTS `subscriptions` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `id` TEXT NOT NULL, `period` TEXT, `unlocks_all_content_during_period` INTEGER, `sort_index` INTEGER, `hidden` INTEGER, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE  INDEX `index_subscriptions_publication_id` ON `subscriptions` (`publication_id`)",
            "CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `name` TEXT, `thumbnail_url` TEXT, `parent_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`parent_id`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE  INDEX `index_categories_parent_id` ON `categories` (`parent_id`)",
            "CREATE TABLE IF NOT EXISTS `properties` (`id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `issue_id` TEXT, `publication_id` TEXT, `subscription_id` TEXT, `category_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`subscription_id`) REFERENCES `subscriptions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`category_id`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX `index_properties_issue_id_publication_id_subscription_id_category_id` ON `properties` (`issue_id`, `publication_id`, `subscription_id`, `category_id`)",
            "CREATE  INDEX `index_properties_issue_id` ON `properties` (`issue_id`)",
            "CREATE  INDEX `index_properties_publication_id` ON `properties` (`publication_id`)",
            "CREATE  INDEX `index_properties_subscription_id` ON `properties` (`subscription_id`)",
            "CREATE  INDEX `index_properties_category_id` ON `properties` (`category_id`)",
            "CREATE TABLE IF NOT EXISTS `thumbnails` (`id` TEXT NOT NULL, `kind` TEXT, `url` TEXT, `issue_id` TEXT, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX `index_thumbnails_issue_id_publication_id` ON `thumbnails` (`issue_id`, `publication_id`)",
            "CREATE  INDEX `index_thumbnails_issue_id` ON `thumbnails` (`issue_id`)",
            "CREATE  INDEX `index_thumbnails_publication_id` ON `thumbnails` (`publication_id`)",
            "CREATE TABLE IF NOT EXISTS `toc_settings` (`publication_id` TEXT NOT NULL, `page_labels_enabled` INTEGER, `style` TEXT, PRIMARY KEY(`publication_id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'version-13')",
            "INSERT INTO publications (id, sort_index) VALUES ('news', 0)",
            "INSERT INTO issues (id, publication_id, publication_date, tags) VALUES ('news-1', 'news', 1000, '[\"sports\"]')",
    };

    @Test
    public void version13DatabaseMigratesTo14AndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("kiosk-13.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : SCHEMA_13) {
            old.execSQL(statement);
        }
        old.setVersion(13);
        old.close();

        KioskDatabase database = Room.databaseBuilder(context, KioskDatabase.class, "kiosk-13.db")
                .addMigrations(Migration13To14.INSTANCE)
                .build();
        try {
            // opening runs the migration and Room's check of every table against the version 14 schema
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            assertEquals(14, db.getVersion());
            try (Cursor cursor = db.query("SELECT id, filtered_by_tags FROM issues")) {
                assertTrue(cursor.moveToFirst());
                assertEquals("news-1", cursor.getString(0));
                assertTrue(cursor.isNull(1));
            }
            SqliteKioskRepository repository = new SqliteKioskRepository(database);
            assertEquals("news-1", repository.getKiosk().blockingGet().getPublications().get(0).getCategories().get(0).getId());
        } finally {
            database.close();
        }
    }

    @Test(expected = IllegalStateException.class)
    public void version13DatabaseWithoutTheMigrationFailsToOpen() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("kiosk-13b.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : SCHEMA_13) {
            old.execSQL(statement);
        }
        old.setVersion(13);
        old.close();

        KioskDatabase database = Room.databaseBuilder(context, KioskDatabase.class, "kiosk-13b.db").build();
        try {
            database.getOpenHelper().getWritableDatabase();
        } finally {
            database.close();
        }
    }
}
