/*
 * Migrates the bookmarks schema from version 20 to 21 by rebuilding the table with new presenter
 * and state columns, copying the existing rows and then filling each bookmark's state blob. For
 * each bookmark, its rows in the states table are deserialized into Bundles. convertStructure
 * reshapes them into a nested map, and convertToStorytellingStateBytes packs that map as
 * MessagePack bytes, handing nested maps to serializeMap. Foreign keys are switched off for the
 * rebuild and switched back on in the finally block whatever the outcome.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migration

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration
import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import com.raltalor.purple.android.commons.ui.MiscUtils
import mu.KLogging
import org.msgpack.core.MessagePack
import java.io.ByteArrayOutputStream

class BookmarkStateMigration : Migration(20, 21) {

    companion object : KLogging()

    override fun migrate(db: SupportSQLiteDatabase) {
        try {
            // Turned off so the rename and rebuild are not checked against foreign key
            // constraints; the finally block turns it back on even when a step throws.
            db.execSQL("PRAGMA foreign_keys=OFF;")

            db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_old2;")
            db.execSQL(
                """create table bookmarks
(
	content_id VARCHAR,
	content_name VARCHAR,
	id INTEGER
		primary key,
	note VARCHAR,
	page INTEGER,
	page_label VARCHAR,
	presenter VARCHAR,
	section VARCHAR,
	state BLOB,
	thumbnail_path VARCHAR,
	title VARCHAR
)"""
            )
            // Only columns that existed before are copied, so presenter and state start as NULL;
            // state is filled per row below.
            db.execSQL(
                """
                INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`)
                SELECT `id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`
                FROM bookmarks_old2;
                """
            )

            db.query("SELECT * FROM bookmarks", arrayOf<String>()).use { bookmarkCursor ->
                while (bookmarkCursor.moveToNext()) {
                    // The id is read as a string because it is passed as a bind argument in the
                    // queries below.
                    val bookmarkId = bookmarkCursor.getString(bookmarkCursor.getColumnIndex("id"))

                    // A failure for one bookmark is logged and skipped, leaving its state NULL, so
                    // a single bad row does not stop the migration.
                    try {
                        val storytellingStates = db.query("SELECT * FROM states WHERE `bookmark_id` = ?", arrayOf(bookmarkId)).use { stateCursor ->
                            val states = HashMap<String, Bundle>()
                            while (stateCursor.moveToNext()) {
                                val stateName = stateCursor.getString(stateCursor.getColumnIndex("state_name"))
                                val stateValue = stateCursor.getString(stateCursor.getColumnIndex("state_value"))
                                // If a bookmark has two rows with the same state_name, the later
                                // one overwrites the earlier one in this map.
                                states[stateName] = MiscUtils.deserializeBundle(stateValue)
                            }
                            states
                        }

                        val hashMap = convertToStorytellingStateBytes(convertStructure(storytellingStates))

                        val contentValues = ContentValues().apply {
                            put("state", hashMap)
                        }
                        // The returned count of affected rows is 1 only when exactly one row
                        // matched the id; any other count is not logged.
                        val result = db.update("bookmarks", SQLiteDatabase.CONFLICT_REPLACE, contentValues, "`id` = ?", arrayOf(bookmarkId))


                        if (result == 1) {
                            logger.info { "Migrated bookmark with id $bookmarkId" }
                        }
                    } catch (e: Exception) {
                        logger.error(e) { "Could not migrate state for bookmark with id $bookmarkId" }
                    }

                }
            }
        } catch (e: SQLException) {
            // Android and JDBC SQL errors are rethrown unchecked so Room treats the migration as
            // failed; the finally block still restores foreign keys.
            throw RuntimeException(e)
        } catch (e: java.sql.SQLException) {
            throw RuntimeException(e)
        } finally {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    /**
     * The result has at most two keys: STATE_CURRENT_PAGE taken from the magazine state, and
     * STATE_ENGINE mapping each view key to its renamed properties. Example: {"pkState:Magazine":
     * {currentPage=5}, "v1_zoomer": {"stState:Zoomer:customScale"=2.0f}} gives
     * {STATE_CURRENT_PAGE=5, STATE_ENGINE={v1={customScale=2.0}}}.
     */
    private fun convertStructure(bookmarkStates: Map<String, Bundle>): Map<String, Any> {
        val result = hashMapOf<String, Any>()

        val engineState = hashMapOf<String, Any>()
        result["STATE_ENGINE"] = engineState

        bookmarkStates.forEach { entry ->

            if ("pkState:Magazine" == entry.key) {
                entry.value.keySet().forEach {
                    if ("pkState:Magazine:currentPage" == it) {
                        result["STATE_CURRENT_PAGE"] = entry.value.getInt(it)
                    }
                }

                // The magazine bundle adds only the page number and never creates an engine entry.
                return@forEach
            }

            var key = entry.key
            // Stripping the suffix makes "v1" and "v1_zoomer" resolve to the same map through
            // getOrCreateStateMap, so scene and zoom properties end up together.
            if (key.endsWith("_zoomer")) {
                key = key.substring(0, key.length - "_zoomer".length)
            }


            val storyStateMap = entry.value
            val stateMap = getOrCreateStateMap(engineState, key)

            val keys = storyStateMap.keySet()
            keys.forEach { stateKey ->
                val storyState = storyStateMap.get(stateKey)

                if (storyState != null) {
                    // Only these four bundle keys are carried over; all other keys in the bundle
                    // are dropped.
                    when (stateKey) {
                        "stState:StageView:currentScene" -> {
                            stateMap["currentScene"] = storyState
                        }
                        "stState:Zoomer:customScale" -> {
                            stateMap["customScale"] = storyState
                        }
                        "stState:Zoomer:relativeX" -> {
                            stateMap["scrollX"] = storyState
                        }
                        "stState:Zoomer:relativeY" -> {
                            stateMap["scrollY"] = storyState
                        }
                    }
                }
            }

            // The map is stored even when it is empty, so every non-magazine state produces an
            // engine entry.
            engineState[key] = stateMap
        }

        if (engineState.isEmpty()) {
            // Removes the engine section when the magazine state was the only state present.
            result.remove("STATE_ENGINE")
        }

        return result
    }


    /**
     * Returns the map already stored under the key, or a new empty map that is not inserted, so
     * the caller has to store it.
     */
    private fun getOrCreateStateMap(map: Map<String, Any>, stateKey: String): MutableMap<String, Any> {
        val maybeStateMap = map[stateKey]

        return if (maybeStateMap is MutableMap<*, *>) {
            maybeStateMap as MutableMap<String, Any>
        } else {
            val stateMap = HashMap<String, Any>()
            stateMap
        }
    }

    /**
     * Writes each key and its value as consecutive MessagePack items with no enclosing map header.
     * At this level only String, Int and Map values are written; any other value is omitted
     * together with its key.
     */
    private fun convertToStorytellingStateBytes(map: Map<String, Any>): ByteArray {
        val output = ByteArrayOutputStream()

        MessagePack.newDefaultPacker(output).use { packer ->
            map.forEach { (key, value) ->
                when (value) {
                    is String -> {
                        packer.packString(key)
                        packer.packString(value)
                    }
                    is Int -> {
                        packer.packString(key)
                        packer.packLong(value.toLong())
                    }
                    is Map<*, *> -> {
                        packer.packString(key)
                        // nested maps are written as extension type 66 holding their own packed bytes
                        val data = serializeMap(value as Map<String, Any>)
                        packer.packExtensionTypeHeader(66, data.size)
                        packer.writePayload(data)
                    }
                }
            }
        }

        // The packer is closed by use before this point, so all buffered data has been flushed
        // into output.
        return output.toByteArray()
    }

    /**
     * Uses the same layout as the top level, one key/value pair after another, but accepts more
     * value types. Values of any other type, such as a Bundle or an array, are omitted together
     * with their key.
     */
    private fun serializeMap(map: Map<String, Any>): ByteArray {
        val output = ByteArrayOutputStream()

        MessagePack.newDefaultPacker(output).use { packer ->
            map.forEach { (key, value) ->
                when (value) {
                    is Int -> {
                        packer.packString(key)
                        packer.packLong(value.toLong())
                    }
                    is Long -> {
                        packer.packString(key)
                        packer.packLong(value)
                    }
                    is Float -> {
                        packer.packString(key)
                        packer.packFloat(value)
                    }
                    is Double -> {
                        packer.packString(key)
                        packer.packDouble(value)
                    }
                    is String -> {
                        packer.packString(key)
                        packer.packString(value)
                    }
                    is Boolean -> {
                        packer.packString(key)
                        packer.packBoolean(value)
                    }
                    is Map<*, *> -> {
                        packer.packString(key)
                        // Recurses for any depth of nesting, framing each level as its own
                        // extension payload whose length is its byte count.
                        val data = serializeMap(value as Map<String, Any>)
                        packer.packExtensionTypeHeader(66, data.size)
                        packer.writePayload(data)
                    }
                }
            }
        }

        return output.toByteArray()
    }

}
