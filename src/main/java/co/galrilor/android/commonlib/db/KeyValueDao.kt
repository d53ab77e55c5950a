/*
 * Keeps string pairs in one SQLite table of "commonlib.db", schema version 1. setValue uses INSERT
 * OR REPLACE on the primary key k, so writing an existing key overwrites its value.
 */
package co.galrilor.android.commonlib.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** A key/value table in SQLite. */
class KeyValueDao(val ctx: Context) : SQLiteOpenHelper(ctx, "commonlib.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE key_value (k TEXT PRIMARY KEY, v TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun setValue(key: String, value: String) {
        writableDatabase.execSQL("INSERT OR REPLACE INTO key_value (k, v) VALUES (?, ?)", arrayOf(key, value))
    }
}
