/*
 * Opens the single-table SQLite database behind ParamsExtractDao. On each open it turns on
 * write-ahead logging with synchronous=NORMAL and ignores any failure. It creates cp_entries keyed
 * by cp_id.
 */
package com.bytedance.applog.params.extract

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

private const val DB_NAME = "applog_params_extract.db"
private const val DB_VERSION = 1

class ParamsExtractDbHelper(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        try {
            db.enableWriteAheadLogging()
            db.execSQL("PRAGMA synchronous=NORMAL")
        } catch (_: Exception) {}
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS cp_entries (
                cp_id TEXT PRIMARY KEY,
                session_id TEXT NOT NULL,
                json TEXT NOT NULL,
                created_at INTEGER NOT NULL
            )
            """.trimIndent()
        )
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing cp_entries and its rows in place, so on a
     * version change the table is recreated only if it is missing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP INDEX IF EXISTS idx_cp_entries_session_id")
        onCreate(db)
    }
}
