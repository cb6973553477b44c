/*
 * Provides the SQLite-backed store, through the Room persistence library, for publications,
 * issues, preview issues, promotional content, subscriptions and categories, plus the assets,
 * bundles, properties, thumbnails and table-of-contents settings attached to them.
 * createOpenHelper gives Room a delegate that holds the schema. The delegate builds the eleven
 * tables with their foreign keys and indices when the database is new, drops them when the
 * database is rebuilt, and turns on foreign-key enforcement and change tracking each time a
 * connection opens. After a migration it compares the live schema with the expected one, table by
 * table. createInvalidationTracker names the same eleven tables so observers can watch them, and
 * getKioskDao builds one data-access object lazily and shares it among all callers. The create
 * statements, the validation descriptions, the hash written into the master table and the
 * tracker's table list must be changed together, or opening or migrating fails.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Extends KioskDatabase with the schema, the open-time setup and the DAO wiring that Room needs.
 * The only state it adds is the cached DAO; the open database handle and the registered callbacks
 * live in the inherited fields mDatabase and mCallbacks.
 */
public class KioskDatabase_Impl extends KioskDatabase {

	/**
	 * Marked volatile so that a thread that sees a non-null value on the unlocked fast path in
	 * getKioskDao also sees a fully built object. It stays null until the first request.
	 */
	private volatile BaseCategoryDao kioskDao;

	/**
	 * Room calls this while initialising the database. It returns a helper from the configured
	 * factory that wraps a RoomOpenHelper, which routes create, upgrade and open events to the
	 * delegate below. The connection itself is opened later, when the helper is first asked for a
	 * database.
	 */
	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// The 14 given to the delegate is the schema version, which RoomOpenHelper compares with
		// the version on disk to decide whether migrations must run. The two strings at the end of
		// this call are the identity hash and a second hash that is also accepted. Both are
		// checked against the value stored in room_master_table.
		RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
			// RoomOpenHelper calls this only for a brand-new database. The tables use IF NOT
			// EXISTS but the CREATE INDEX statements do not, so the method expects an empty
			// database.
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// An asset row may point at an issue, a preview issue or a promo content through
				// nullable columns. Once foreign keys are enabled in onOpen, deleting the
				// referenced row also deletes the asset, while a change to the parent's id is not
				// carried over (NO ACTION). Creating assets before the tables it references is
				// allowed, because SQLite resolves references only when it enforces them.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `assets` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				// This index is unique across the three owner columns, but SQLite treats NULLs as
				// distinct in unique indexes. Two assets with issue_id 'x' and both other columns
				// NULL do not collide, whereas two rows holding 'x', 'p', 'q' in all three columns
				// would.
				_db.execSQL("CREATE UNIQUE INDEX `index_assets_issue_id_preview_issue_id_promo_content_id` ON `assets` (`issue_id`, `preview_issue_id`, `promo_content_id`)");
				// An index on each foreign-key column lets cascading deletes and lookups by owner
				// find child rows without scanning the whole table.
				_db.execSQL("CREATE  INDEX `index_assets_issue_id` ON `assets` (`issue_id`)");
				_db.execSQL("CREATE  INDEX `index_assets_preview_issue_id` ON `assets` (`preview_issue_id`)");
				_db.execSQL("CREATE  INDEX `index_assets_promo_content_id` ON `assets` (`promo_content_id`)");
				// issues is the widest table, with 23 columns. Deleting a publication deletes its
				// issues, and that in turn cascades to the assets, content bundles, preview
				// issues, properties and thumbnails that reference those issues.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, `external_id` TEXT, `paid` INTEGER, `locked` INTEGER, `publication_id` TEXT, `alias` TEXT, `forceContentPageShareEnabled` INTEGER, `content_share_icon_disabled` INTEGER, `tags` TEXT, `categories` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				_db.execSQL("CREATE  INDEX `index_issues_publication_id` ON `issues` (`publication_id`)");
				// content_bundles repeats the assets columns plus number_of_pages, with the same
				// three nullable owner links and the same cascade rules.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `content_bundles` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, `number_of_pages` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				// The same rule as the assets composite index applies: a row with NULL in any of
				// the three columns never conflicts.
				_db.execSQL("CREATE UNIQUE INDEX `index_content_bundles_issue_id_preview_issue_id_promo_content_id` ON `content_bundles` (`issue_id`, `preview_issue_id`, `promo_content_id`)");
				_db.execSQL("CREATE  INDEX `index_content_bundles_issue_id` ON `content_bundles` (`issue_id`)");
				_db.execSQL("CREATE  INDEX `index_content_bundles_preview_issue_id` ON `content_bundles` (`preview_issue_id`)");
				_db.execSQL("CREATE  INDEX `index_content_bundles_promo_content_id` ON `content_bundles` (`promo_content_id`)");
				// preview_issues repeats the shared catalog columns and links to at most one issue
				// through issue_id. Deleting that issue deletes the preview, and then, through the
				// cascades on assets and content_bundles, their rows that point at the preview.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `preview_issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, `issue_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				_db.execSQL("CREATE  INDEX `index_preview_issues_issue_id` ON `preview_issues` (`issue_id`)");
				// promo_contents has no foreign keys, so its rows are removed only by direct
				// deletes and never by a cascade. Deleting one does cascade to the assets and
				// content bundles that reference it.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `promo_contents` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
				// A property row can hang off an issue, a publication, a subscription or a
				// category. Deleting any parent it references deletes the property.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `properties` (`id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `issue_id` TEXT, `publication_id` TEXT, `subscription_id` TEXT, `category_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`subscription_id`) REFERENCES `subscriptions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`category_id`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				// As with assets, a NULL in any of the four columns exempts a row from conflicts.
				// For example, two properties that set only issue_id, to the same value, can
				// coexist.
				_db.execSQL("CREATE UNIQUE INDEX `index_properties_issue_id_publication_id_subscription_id_category_id` ON `properties` (`issue_id`, `publication_id`, `subscription_id`, `category_id`)");
				_db.execSQL("CREATE  INDEX `index_properties_issue_id` ON `properties` (`issue_id`)");
				_db.execSQL("CREATE  INDEX `index_properties_publication_id` ON `properties` (`publication_id`)");
				_db.execSQL("CREATE  INDEX `index_properties_subscription_id` ON `properties` (`subscription_id`)");
				_db.execSQL("CREATE  INDEX `index_properties_category_id` ON `properties` (`category_id`)");
				// publications is a root table with no foreign keys. current_issue_id is plain
				// TEXT and not a foreign key, so it is neither checked against issues nor cleared
				// when that issue is deleted.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `publications` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `id` TEXT NOT NULL, `sort_index` INTEGER, `version` INTEGER, `current_issue_id` TEXT, `print_subscription_enabled` INTEGER, `free_consumable` INTEGER, `free_consumption_days` INTEGER, PRIMARY KEY(`id`))");
				// A subscription belongs to at most one publication through publication_id and is
				// deleted along with it. hidden and unlocks_all_content_during_period are stored
				// as INTEGER.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `id` TEXT NOT NULL, `period` TEXT, `unlocks_all_content_during_period` INTEGER, `sort_index` INTEGER, `hidden` INTEGER, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				_db.execSQL("CREATE  INDEX `index_subscriptions_publication_id` ON `subscriptions` (`publication_id`)");
				// A thumbnail can reference an issue, a publication or both. The unique index over
				// the pair again lets rows with a NULL in either column repeat.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `thumbnails` (`id` TEXT NOT NULL, `kind` TEXT, `url` TEXT, `issue_id` TEXT, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				_db.execSQL("CREATE UNIQUE INDEX `index_thumbnails_issue_id_publication_id` ON `thumbnails` (`issue_id`, `publication_id`)");
				_db.execSQL("CREATE  INDEX `index_thumbnails_issue_id` ON `thumbnails` (`issue_id`)");
				_db.execSQL("CREATE  INDEX `index_thumbnails_publication_id` ON `thumbnails` (`publication_id`)");
				// toc_settings uses publication_id itself as its primary key, so each publication
				// has at most one row here, and that row is removed when the publication is
				// deleted.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `toc_settings` (`publication_id` TEXT NOT NULL, `page_labels_enabled` INTEGER, `style` TEXT, PRIMARY KEY(`publication_id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				// categories references itself through parent_id, so a delete cascades down the
				// tree. Deleting A removes its child B, which removes B's children, and the
				// properties attached to any of them go too. A NULL parent_id marks a category
				// with no parent, which the foreign key allows.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `name` TEXT, `thumbnail_url` TEXT, `parent_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`parent_id`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
				_db.execSQL("CREATE  INDEX `index_categories_parent_id` ON `categories` (`parent_id`)");
				// room_master_table holds the schema identity and is not touched by dropAllTables.
				// INSERT OR REPLACE on the fixed id 42 keeps exactly one row, so a repeated
				// creation overwrites it instead of adding a second row.
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This hash must equal the first hash passed to RoomOpenHelper at the end of the
				// delegate. If the stored value matches neither accepted hash when the database
				// opens, Room refuses to use it.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4a396c834a67a71f61dc00ee23fab782\")");
			}

			// Used when Room rebuilds the database instead of migrating it; createAllTables then
			// creates the tables again. The master table is left in place and its row is rewritten
			// during recreation.
			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Each DROP uses IF EXISTS so that a table absent from the schema on disk does not
				// abort the rest of the sequence.
				_db.execSQL("DROP TABLE IF EXISTS `assets`");
				_db.execSQL("DROP TABLE IF EXISTS `issues`");
				_db.execSQL("DROP TABLE IF EXISTS `content_bundles`");
				_db.execSQL("DROP TABLE IF EXISTS `preview_issues`");
				_db.execSQL("DROP TABLE IF EXISTS `promo_contents`");
				_db.execSQL("DROP TABLE IF EXISTS `properties`");
				_db.execSQL("DROP TABLE IF EXISTS `publications`");
				_db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
				_db.execSQL("DROP TABLE IF EXISTS `thumbnails`");
				_db.execSQL("DROP TABLE IF EXISTS `toc_settings`");
				_db.execSQL("DROP TABLE IF EXISTS `categories`");
			}

			// Runs after createAllTables on a new database and passes the event to every callback
			// registered with the builder, in registration order. mCallbacks is null when no
			// callbacks were registered, so the loop is skipped.
			@Override
			protected void onCreate(SupportSQLiteDatabase _db) {
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			// Runs on every open, for new and existing files alike, after any create or migration
			// step has finished.
			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// The connection is stored in the inherited field first, so anything that goes
				// through this database object during the steps and callbacks below finds the
				// handle already set.
				mDatabase = _db;
				// SQLite leaves foreign-key enforcement off by default on each connection. Without
				// this statement every ON DELETE CASCADE in the schema is ignored and orphaned
				// child rows remain. It has to run on every open, not just at creation.
				_db.execSQL("PRAGMA foreign_keys = ON");
				// Prepares the tracker's bookkeeping on this connection so that changes to the
				// tables named in createInvalidationTracker can be reported to observers.
				internalInitInvalidationTracker(_db);
				// Registered callbacks run last, after foreign keys and change tracking are
				// already active.
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			// RoomOpenHelper calls this after migrations have run. For each table it builds the
			// expected description and compares it with what TableInfo.read finds in the database.
			// It throws on the first table that differs, so a faulty migration fails at open
			// instead of leaving a mismatched schema in use. Tables are checked in creation order,
			// and room_master_table is not checked.
			@Override
			protected void validateMigration(SupportSQLiteDatabase _db) {
				// The number given to each map or set is only its starting capacity and equals the
				// count of entries added. Column takes a name, a type, notNull and a primary-key
				// position: false means nullable, and 0 means the column is not part of the
				// primary key.
				final HashMap<String, TableInfo.Column> _columnsAssets = new HashMap<String, TableInfo.Column>(7);
				_columnsAssets.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
				_columnsAssets.put("url", new TableInfo.Column("url", "TEXT", false, 0));
				_columnsAssets.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
				_columnsAssets.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
				_columnsAssets.put("preview_issue_id", new TableInfo.Column("preview_issue_id", "TEXT", false, 0));
				_columnsAssets.put("promo_content_id", new TableInfo.Column("promo_content_id", "TEXT", false, 0));
				// id is the only primary-key column, so it gets notNull true and position 1,
				// matching the TEXT NOT NULL declaration in the create statement.
				_columnsAssets.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysAssets = new HashSet<TableInfo.ForeignKey>(3);
				// ForeignKey takes the parent table, the on-delete action, the on-update action,
				// the child columns and the parent columns. "CASCADE" and "NO ACTION" must match
				// the create statement, so changing a cascade rule means editing both places.
				_foreignKeysAssets.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION",Arrays.asList("issue_id"), Arrays.asList("id")));
				_foreignKeysAssets.add(new TableInfo.ForeignKey("preview_issues", "CASCADE", "NO ACTION",Arrays.asList("preview_issue_id"), Arrays.asList("id")));
				_foreignKeysAssets.add(new TableInfo.ForeignKey("promo_contents", "CASCADE", "NO ACTION",Arrays.asList("promo_content_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesAssets = new HashSet<TableInfo.Index>(4);
				// The boolean marks the index as unique, and the column list is compared in order,
				// so ("issue_id", "preview_issue_id", "promo_content_id") must appear exactly as
				// in the CREATE UNIQUE INDEX.
				_indicesAssets.add(new TableInfo.Index("index_assets_issue_id_preview_issue_id_promo_content_id", true, Arrays.asList("issue_id", "preview_issue_id", "promo_content_id")));
				_indicesAssets.add(new TableInfo.Index("index_assets_issue_id", false, Arrays.asList("issue_id")));
				_indicesAssets.add(new TableInfo.Index("index_assets_preview_issue_id", false, Arrays.asList("preview_issue_id")));
				_indicesAssets.add(new TableInfo.Index("index_assets_promo_content_id", false, Arrays.asList("promo_content_id")));
				final TableInfo _infoAssets = new TableInfo("assets", _columnsAssets, _foreignKeysAssets, _indicesAssets);
				// read builds the same kind of description from SQLite's own schema information
				// for the live table. A table that is missing yields a description with no
				// columns, which will not match.
				final TableInfo _existingAssets = TableInfo.read(_db, "assets");
				// When the live table differs from the expected one, the message prints both
				// descriptions, so the Found part shows which column, key or index a migration got
				// wrong.
				if (!_infoAssets.equals(_existingAssets)) {
					throw new IllegalStateException("Migration didn't properly handle assets(com.raltalor.purple.android.kiosk.purple.model.database.Asset).\n"
                            + " Expected:\n" + _infoAssets + "\n"
                            + " Found:\n" + _existingAssets);
				}

				// There are 23 entries, one per column in the issues create statement. Column
				// names are compared as strings, so the camelCase forceContentPageShareEnabled
				// must stay spelled exactly as in that statement.
				final HashMap<String, TableInfo.Column> _columnsIssues = new HashMap<String, TableInfo.Column>(23);
				_columnsIssues.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
				_columnsIssues.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
				_columnsIssues.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsIssues.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
				_columnsIssues.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
				_columnsIssues.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
				_columnsIssues.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
				_columnsIssues.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
				_columnsIssues.put("coming_soon", new TableInfo.Column("coming_soon", "INTEGER", false, 0));
				_columnsIssues.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
				_columnsIssues.put("publication_date", new TableInfo.Column("publication_date", "INTEGER", false, 0));
				_columnsIssues.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
				_columnsIssues.put("filtered_by_tags", new TableInfo.Column("filtered_by_tags", "INTEGER", false, 0));
				_columnsIssues.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsIssues.put("external_id", new TableInfo.Column("external_id", "TEXT", false, 0));
				_columnsIssues.put("paid", new TableInfo.Column("paid", "INTEGER", false, 0));
				_columnsIssues.put("locked", new TableInfo.Column("locked", "INTEGER", false, 0));
				_columnsIssues.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
				_columnsIssues.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
				_columnsIssues.put("forceContentPageShareEnabled", new TableInfo.Column("forceContentPageShareEnabled", "INTEGER", false, 0));
				_columnsIssues.put("content_share_icon_disabled", new TableInfo.Column("content_share_icon_disabled", "INTEGER", false, 0));
				_columnsIssues.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
				_columnsIssues.put("categories", new TableInfo.Column("categories", "TEXT", false, 0));
				// One foreign key to publications and one non-unique index on publication_id,
				// matching the two statements that build issues.
				final HashSet<TableInfo.ForeignKey> _foreignKeysIssues = new HashSet<TableInfo.ForeignKey>(1);
				_foreignKeysIssues.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION",Arrays.asList("publication_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesIssues = new HashSet<TableInfo.Index>(1);
				_indicesIssues.add(new TableInfo.Index("index_issues_publication_id", false, Arrays.asList("publication_id")));
				final TableInfo _infoIssues = new TableInfo("issues", _columnsIssues, _foreignKeysIssues, _indicesIssues);
				final TableInfo _existingIssues = TableInfo.read(_db, "issues");
				if (!_infoIssues.equals(_existingIssues)) {
					throw new IllegalStateException("Migration didn't properly handle issues(com.raltalor.purple.android.kiosk.purple.model.database.Issue).\n"
                            + " Expected:\n" + _infoIssues + "\n"
                            + " Found:\n" + _existingIssues);
				}

				// Same shape as the assets check, with the extra number_of_pages column making
				// eight entries.
				final HashMap<String, TableInfo.Column> _columnsContentBundles = new HashMap<String, TableInfo.Column>(8);
				_columnsContentBundles.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
				_columnsContentBundles.put("url", new TableInfo.Column("url", "TEXT", false, 0));
				_columnsContentBundles.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
				_columnsContentBundles.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
				_columnsContentBundles.put("preview_issue_id", new TableInfo.Column("preview_issue_id", "TEXT", false, 0));
				_columnsContentBundles.put("promo_content_id", new TableInfo.Column("promo_content_id", "TEXT", false, 0));
				_columnsContentBundles.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsContentBundles.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
				final HashSet<TableInfo.ForeignKey> _foreignKeysContentBundles = new HashSet<TableInfo.ForeignKey>(3);
				_foreignKeysContentBundles.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION",Arrays.asList("issue_id"), Arrays.asList("id")));
				_foreignKeysContentBundles.add(new TableInfo.ForeignKey("preview_issues", "CASCADE", "NO ACTION",Arrays.asList("preview_issue_id"), Arrays.asList("id")));
				_foreignKeysContentBundles.add(new TableInfo.ForeignKey("promo_contents", "CASCADE", "NO ACTION",Arrays.asList("promo_content_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesContentBundles = new HashSet<TableInfo.Index>(4);
				_indicesContentBundles.add(new TableInfo.Index("index_content_bundles_issue_id_preview_issue_id_promo_content_id", true, Arrays.asList("issue_id", "preview_issue_id", "promo_content_id")));
				_indicesContentBundles.add(new TableInfo.Index("index_content_bundles_issue_id", false, Arrays.asList("issue_id")));
				_indicesContentBundles.add(new TableInfo.Index("index_content_bundles_preview_issue_id", false, Arrays.asList("preview_issue_id")));
				_indicesContentBundles.add(new TableInfo.Index("index_content_bundles_promo_content_id", false, Arrays.asList("promo_content_id")));
				final TableInfo _infoContentBundles = new TableInfo("content_bundles", _columnsContentBundles, _foreignKeysContentBundles, _indicesContentBundles);
				final TableInfo _existingContentBundles = TableInfo.read(_db, "content_bundles");
				if (!_infoContentBundles.equals(_existingContentBundles)) {
					throw new IllegalStateException("Migration didn't properly handle content_bundles(com.raltalor.purple.android.kiosk.purple.model.database.ContentBundle).\n"
                            + " Expected:\n" + _infoContentBundles + "\n"
                            + " Found:\n" + _existingContentBundles);
				}

				// preview_issues has 15 columns: the 14 it shares with promo_contents, plus
				// issue_id.
				final HashMap<String, TableInfo.Column> _columnsPreviewIssues = new HashMap<String, TableInfo.Column>(15);
				_columnsPreviewIssues.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
				_columnsPreviewIssues.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
				_columnsPreviewIssues.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsPreviewIssues.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
				_columnsPreviewIssues.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
				_columnsPreviewIssues.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
				_columnsPreviewIssues.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
				_columnsPreviewIssues.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
				_columnsPreviewIssues.put("coming_soon", new TableInfo.Column("coming_soon", "INTEGER", false, 0));
				_columnsPreviewIssues.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
				_columnsPreviewIssues.put("publication_date", new TableInfo.Column("publication_date", "INTEGER", false, 0));
				_columnsPreviewIssues.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
				_columnsPreviewIssues.put("filtered_by_tags", new TableInfo.Column("filtered_by_tags", "INTEGER", false, 0));
				_columnsPreviewIssues.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsPreviewIssues.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
				final HashSet<TableInfo.ForeignKey> _foreignKeysPreviewIssues = new HashSet<TableInfo.ForeignKey>(1);
				_foreignKeysPreviewIssues.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION",Arrays.asList("issue_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesPreviewIssues = new HashSet<TableInfo.Index>(1);
				_indicesPreviewIssues.add(new TableInfo.Index("index_preview_issues_issue_id", false, Arrays.asList("issue_id")));
				final TableInfo _infoPreviewIssues = new TableInfo("preview_issues", _columnsPreviewIssues, _foreignKeysPreviewIssues, _indicesPreviewIssues);
				final TableInfo _existingPreviewIssues = TableInfo.read(_db, "preview_issues");
				if (!_infoPreviewIssues.equals(_existingPreviewIssues)) {
					throw new IllegalStateException("Migration didn't properly handle preview_issues(com.raltalor.purple.android.kiosk.purple.model.database.PreviewIssue).\n"
                            + " Expected:\n" + _infoPreviewIssues + "\n"
                            + " Found:\n" + _existingPreviewIssues);
				}

				// promo_contents declares no foreign keys or indices, so empty sets are passed. A
				// foreign key added to the live table by a migration would make this check fail.
				final HashMap<String, TableInfo.Column> _columnsPromoContents = new HashMap<String, TableInfo.Column>(14);
				_columnsPromoContents.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
				_columnsPromoContents.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
				_columnsPromoContents.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsPromoContents.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
				_columnsPromoContents.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
				_columnsPromoContents.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
				_columnsPromoContents.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
				_columnsPromoContents.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
				_columnsPromoContents.put("coming_soon", new TableInfo.Column("coming_soon", "INTEGER", false, 0));
				_columnsPromoContents.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
				_columnsPromoContents.put("publication_date", new TableInfo.Column("publication_date", "INTEGER", false, 0));
				_columnsPromoContents.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
				_columnsPromoContents.put("filtered_by_tags", new TableInfo.Column("filtered_by_tags", "INTEGER", false, 0));
				_columnsPromoContents.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysPromoContents = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesPromoContents = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoPromoContents = new TableInfo("promo_contents", _columnsPromoContents, _foreignKeysPromoContents, _indicesPromoContents);
				final TableInfo _existingPromoContents = TableInfo.read(_db, "promo_contents");
				if (!_infoPromoContents.equals(_existingPromoContents)) {
					throw new IllegalStateException("Migration didn't properly handle promo_contents(com.raltalor.purple.android.kiosk.purple.model.database.PromoContent).\n"
                            + " Expected:\n" + _infoPromoContents + "\n"
                            + " Found:\n" + _existingPromoContents);
				}

				// id is listed first here, unlike in assets. Columns are keyed by name in a
				// HashMap, so the order of the put calls does not affect the comparison.
				final HashMap<String, TableInfo.Column> _columnsProperties = new HashMap<String, TableInfo.Column>(7);
				_columnsProperties.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsProperties.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsProperties.put("value", new TableInfo.Column("value", "TEXT", false, 0));
				_columnsProperties.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
				_columnsProperties.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
				_columnsProperties.put("subscription_id", new TableInfo.Column("subscription_id", "TEXT", false, 0));
				_columnsProperties.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0));
				// Four foreign keys, each cascading on delete, one for every possible owner of a
				// property.
				final HashSet<TableInfo.ForeignKey> _foreignKeysProperties = new HashSet<TableInfo.ForeignKey>(4);
				_foreignKeysProperties.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION",Arrays.asList("issue_id"), Arrays.asList("id")));
				_foreignKeysProperties.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION",Arrays.asList("publication_id"), Arrays.asList("id")));
				_foreignKeysProperties.add(new TableInfo.ForeignKey("subscriptions", "CASCADE", "NO ACTION",Arrays.asList("subscription_id"), Arrays.asList("id")));
				_foreignKeysProperties.add(new TableInfo.ForeignKey("categories", "CASCADE", "NO ACTION",Arrays.asList("category_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesProperties = new HashSet<TableInfo.Index>(5);
				_indicesProperties.add(new TableInfo.Index("index_properties_issue_id_publication_id_subscription_id_category_id", true, Arrays.asList("issue_id", "publication_id", "subscription_id", "category_id")));
				_indicesProperties.add(new TableInfo.Index("index_properties_issue_id", false, Arrays.asList("issue_id")));
				_indicesProperties.add(new TableInfo.Index("index_properties_publication_id", false, Arrays.asList("publication_id")));
				_indicesProperties.add(new TableInfo.Index("index_properties_subscription_id", false, Arrays.asList("subscription_id")));
				_indicesProperties.add(new TableInfo.Index("index_properties_category_id", false, Arrays.asList("category_id")));
				final TableInfo _infoProperties = new TableInfo("properties", _columnsProperties, _foreignKeysProperties, _indicesProperties);
				final TableInfo _existingProperties = TableInfo.read(_db, "properties");
				if (!_infoProperties.equals(_existingProperties)) {
					throw new IllegalStateException("Migration didn't properly handle properties(com.raltalor.purple.android.kiosk.purple.model.database.Property).\n"
                            + " Expected:\n" + _infoProperties + "\n"
                            + " Found:\n" + _existingProperties);
				}

				// No foreign keys or indices are expected, matching the root table created above.
				// current_issue_id is checked only as an ordinary nullable TEXT column.
				final HashMap<String, TableInfo.Column> _columnsPublications = new HashMap<String, TableInfo.Column>(12);
				_columnsPublications.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
				_columnsPublications.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
				_columnsPublications.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsPublications.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
				_columnsPublications.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
				_columnsPublications.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsPublications.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
				_columnsPublications.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
				_columnsPublications.put("current_issue_id", new TableInfo.Column("current_issue_id", "TEXT", false, 0));
				_columnsPublications.put("print_subscription_enabled", new TableInfo.Column("print_subscription_enabled", "INTEGER", false, 0));
				_columnsPublications.put("free_consumable", new TableInfo.Column("free_consumable", "INTEGER", false, 0));
				_columnsPublications.put("free_consumption_days", new TableInfo.Column("free_consumption_days", "INTEGER", false, 0));
				final HashSet<TableInfo.ForeignKey> _foreignKeysPublications = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesPublications = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoPublications = new TableInfo("publications", _columnsPublications, _foreignKeysPublications, _indicesPublications);
				final TableInfo _existingPublications = TableInfo.read(_db, "publications");
				if (!_infoPublications.equals(_existingPublications)) {
					throw new IllegalStateException("Migration didn't properly handle publications(com.raltalor.purple.android.kiosk.purple.model.database.Publication).\n"
                            + " Expected:\n" + _infoPublications + "\n"
                            + " Found:\n" + _existingPublications);
				}

				// Twelve columns, with one cascading link to publications and an index on that
				// link.
				final HashMap<String, TableInfo.Column> _columnsSubscriptions = new HashMap<String, TableInfo.Column>(12);
				_columnsSubscriptions.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
				_columnsSubscriptions.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
				_columnsSubscriptions.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsSubscriptions.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
				_columnsSubscriptions.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
				_columnsSubscriptions.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
				_columnsSubscriptions.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsSubscriptions.put("period", new TableInfo.Column("period", "TEXT", false, 0));
				_columnsSubscriptions.put("unlocks_all_content_during_period", new TableInfo.Column("unlocks_all_content_during_period", "INTEGER", false, 0));
				_columnsSubscriptions.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
				_columnsSubscriptions.put("hidden", new TableInfo.Column("hidden", "INTEGER", false, 0));
				_columnsSubscriptions.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
				final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptions = new HashSet<TableInfo.ForeignKey>(1);
				_foreignKeysSubscriptions.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION",Arrays.asList("publication_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesSubscriptions = new HashSet<TableInfo.Index>(1);
				_indicesSubscriptions.add(new TableInfo.Index("index_subscriptions_publication_id", false, Arrays.asList("publication_id")));
				final TableInfo _infoSubscriptions = new TableInfo("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
				final TableInfo _existingSubscriptions = TableInfo.read(_db, "subscriptions");
				if (!_infoSubscriptions.equals(_existingSubscriptions)) {
					throw new IllegalStateException("Migration didn't properly handle subscriptions(com.raltalor.purple.android.kiosk.purple.model.database.Subscription).\n"
                            + " Expected:\n" + _infoSubscriptions + "\n"
                            + " Found:\n" + _existingSubscriptions);
				}

				// Two foreign keys and three indices, one of which is unique over (issue_id,
				// publication_id) in that order.
				final HashMap<String, TableInfo.Column> _columnsThumbnails = new HashMap<String, TableInfo.Column>(5);
				_columnsThumbnails.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsThumbnails.put("kind", new TableInfo.Column("kind", "TEXT", false, 0));
				_columnsThumbnails.put("url", new TableInfo.Column("url", "TEXT", false, 0));
				_columnsThumbnails.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
				_columnsThumbnails.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
				final HashSet<TableInfo.ForeignKey> _foreignKeysThumbnails = new HashSet<TableInfo.ForeignKey>(2);
				_foreignKeysThumbnails.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION",Arrays.asList("issue_id"), Arrays.asList("id")));
				_foreignKeysThumbnails.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION",Arrays.asList("publication_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesThumbnails = new HashSet<TableInfo.Index>(3);
				_indicesThumbnails.add(new TableInfo.Index("index_thumbnails_issue_id_publication_id", true, Arrays.asList("issue_id", "publication_id")));
				_indicesThumbnails.add(new TableInfo.Index("index_thumbnails_issue_id", false, Arrays.asList("issue_id")));
				_indicesThumbnails.add(new TableInfo.Index("index_thumbnails_publication_id", false, Arrays.asList("publication_id")));
				final TableInfo _infoThumbnails = new TableInfo("thumbnails", _columnsThumbnails, _foreignKeysThumbnails, _indicesThumbnails);
				final TableInfo _existingThumbnails = TableInfo.read(_db, "thumbnails");
				if (!_infoThumbnails.equals(_existingThumbnails)) {
					throw new IllegalStateException("Migration didn't properly handle thumbnails(com.raltalor.purple.android.kiosk.purple.model.database.Thumbnail).\n"
                            + " Expected:\n" + _infoThumbnails + "\n"
                            + " Found:\n" + _existingThumbnails);
				}

				// toc_settings has no separate id column; its primary key is publication_id.
				final HashMap<String, TableInfo.Column> _columnsTocSettings = new HashMap<String, TableInfo.Column>(3);
				// publication_id is both the primary key (not null, position 1) and the column of
				// the foreign key below.
				_columnsTocSettings.put("publication_id", new TableInfo.Column("publication_id", "TEXT", true, 1));
				_columnsTocSettings.put("page_labels_enabled", new TableInfo.Column("page_labels_enabled", "INTEGER", false, 0));
				_columnsTocSettings.put("style", new TableInfo.Column("style", "TEXT", false, 0));
				final HashSet<TableInfo.ForeignKey> _foreignKeysTocSettings = new HashSet<TableInfo.ForeignKey>(1);
				_foreignKeysTocSettings.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION",Arrays.asList("publication_id"), Arrays.asList("id")));
				// No index is expected here; lookups by publication_id go through the primary key.
				final HashSet<TableInfo.Index> _indicesTocSettings = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoTocSettings = new TableInfo("toc_settings", _columnsTocSettings, _foreignKeysTocSettings, _indicesTocSettings);
				final TableInfo _existingTocSettings = TableInfo.read(_db, "toc_settings");
				if (!_infoTocSettings.equals(_existingTocSettings)) {
					throw new IllegalStateException("Migration didn't properly handle toc_settings(com.raltalor.purple.android.kiosk.purple.model.database.TocSettings).\n"
                            + " Expected:\n" + _infoTocSettings + "\n"
                            + " Found:\n" + _existingTocSettings);
				}

				final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
				_columnsCategories.put("id", new TableInfo.Column("id", "TEXT", true, 1));
				_columnsCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
				_columnsCategories.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
				_columnsCategories.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
				final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(1);
				// Parent and child table are both categories, because parent_id points at id in
				// the same table.
				_foreignKeysCategories.add(new TableInfo.ForeignKey("categories", "CASCADE", "NO ACTION",Arrays.asList("parent_id"), Arrays.asList("id")));
				final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(1);
				_indicesCategories.add(new TableInfo.Index("index_categories_parent_id", false, Arrays.asList("parent_id")));
				final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
				final TableInfo _existingCategories = TableInfo.read(_db, "categories");
				// This is the last check. If it passes, validateMigration returns normally and the
				// open goes on.
				if (!_infoCategories.equals(_existingCategories)) {
					throw new IllegalStateException("Migration didn't properly handle categories(com.raltalor.purple.android.kiosk.purple.model.database.Category).\n"
                            + " Expected:\n" + _infoCategories + "\n"
                            + " Found:\n" + _existingCategories);
				}
			}
		}, "4a396c834a67a71f61dc00ee23fab782", "48826a4a25816d74283dcd2265d72637");
		// The configuration takes the context and file name from Room's configuration and uses the
		// RoomOpenHelper as its callback, so create, upgrade and open events for this file reach
		// the delegate above.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
		// The factory carried in the configuration chooses the concrete SQLite implementation;
		// this class supplies only the name and the callback.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// Lists the same eleven tables that createAllTables builds. A table left out here would
		// not be reported to observers when it changes.
		return new InvalidationTracker(this, "assets", "issues", "content_bundles", "preview_issues", "promo_contents", "properties", "publications", "subscriptions", "thumbnails", "toc_settings", "categories");
	}

	/**
	 * Returns the single BaseCategoryDao for this database, a CategoryDao bound to this instance.
	 * Every later call returns the same object.
	 */
	@Override
	public BaseCategoryDao getKioskDao() {
		// Lazily created once, guarded by double-checked locking.
		if (kioskDao != null) {
			return kioskDao;
		} else {
			// Locking on this database object makes the first construction happen on one thread at
			// a time.
			synchronized(this) {
				// The check is repeated under the lock because another thread may have built the
				// DAO between the unlocked check and taking the lock. Without it, two instances
				// could be created and callers could hold different DAOs.
				if(kioskDao == null) {
					kioskDao = new CategoryDao(this);
				}
				// Returning inside the lock hands back the instance set by this thread or by the
				// thread that got there first.
				return kioskDao;
			}
		}
	}
}
