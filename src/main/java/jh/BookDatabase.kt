/*
 * Keeps one SQLite table of text entries behind a lazily opened, shared helper. The public getters
 * and savers build a key and go through get and put, which reach the database only by way of db.
 */
package jh

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The local book store: a key/value table on the device. The user's downloaded books are kept as
 * one JSON text under the user's id; older downloads kept a table of contents under "<bookId>_toc"
 * and one entry per chapter.
 */
object BookDatabase {

    private const val BOOKS_PREFIX = "books_"

    /**
     * With version 1 and an empty onUpgrade, raising the version would leave the existing table as
     * it is.
     */
    private class Helper(context: Context) : SQLiteOpenHelper(context, "books.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE entries (entry_key TEXT PRIMARY KEY, entry_value TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private var helper: Helper? = null
    private var helperContext: Context? = null

    /**
     * Synchronized so two threads cannot each build a helper. A call with a different application
     * context closes the old helper and opens a new one on the same file.
     */
    @Synchronized
    private fun db(context: Context): SQLiteDatabase {
        if (helper == null || helperContext !== context.applicationContext) {
            helper?.close()
            helperContext = context.applicationContext
            helper = Helper(context.applicationContext)
        }
        // Opening for writing creates the file and runs onCreate the first time.
        return helper!!.writableDatabase
    }

    private fun get(key: String, context: Context): String {
        db(context).query("entries", arrayOf("entry_value"), "entry_key = ?", arrayOf(key), null, null, null).use {
            // A missing key and a stored null both read as an empty string, so callers cannot tell
            // them apart.
            return if (it.moveToFirst()) it.getString(0) ?: "" else ""
        }
    }

    private fun put(key: String, context: Context, value: String): Long {
        val values = ContentValues()
        values.put("entry_key", key)
        values.put("entry_value", value)
        // CONFLICT_REPLACE makes a save to an existing key overwrite it. The result is the row id,
        // or -1 when the insert fails.
        return db(context).insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    @JvmStatic
    fun getBooksJson(userId: String, context: Context): String = get(BOOKS_PREFIX + userId, context)

    @JvmStatic
    fun saveBooksJson(userId: String, context: Context, json: String): Long = put(BOOKS_PREFIX + userId, context, json)

    @JvmStatic
    fun getTocJson(bookId: String, context: Context): String = get(bookId + "_toc", context)

    @JvmStatic
    fun deleteEntry(key: String, context: Context) {
        // Takes the full key, prefix included, unlike the other public methods.
        db(context).delete("entries", "entry_key = ?", arrayOf(key))
    }
}
