/*
 * Stores and reads JSON parameter payloads in the cp_entries table, one row per cp_id, tagged with
 * a session id and creation time. Writes use two SQL statements compiled lazily on the first write
 * and reused afterwards. Each call binds its arguments and clears them in finally, so the next
 * call starts empty. Reads open a fresh cursor per call and close it in finally. Failures are
 * logged and returned as false, zero, null or an empty result rather than thrown, and rows whose
 * JSON does not parse are skipped.
 */
package com.bytedance.applog.params.extract

import android.content.Context
import android.database.Cursor
import com.bytedance.applog.log.LoggerImpl
import org.json.JSONObject

private val TAG = listOf("ParamsExtractDao")

open class ParamsExtractDao(
    private val context: Context,
    private val helper: ParamsExtractDbHelper
) {
    // 仅持有已完成 SQL 编译的语句，不缓存数据游标（data cursor）。
    // SQLiteStatement 在 SQLite 里只是“编译后的 SQL 模板”（含绑定槽位），
    // 真正的执行发生在 executeInsert()/executeUpdateDelete()，
    // 而数据游标（rawQuery/query 返回的 Cursor）在用完后通过 cur.close() 释放。
    private var insertStmt: android.database.sqlite.SQLiteStatement? = null
    private var deleteHistoryExcludeCurrentSessionStmt: android.database.sqlite.SQLiteStatement? = null

    // Compiles each statement once, against the database passed on the first call; later calls
    // reuse those compiled statements.
    private fun ensureStatements(db: android.database.sqlite.SQLiteDatabase) {
        if (insertStmt == null) {
            insertStmt = db.compileStatement(
                "INSERT OR ABORT INTO cp_entries(cp_id, session_id, json, created_at) VALUES(?, ?, ?, ?)"
            )
        }
        if (deleteHistoryExcludeCurrentSessionStmt == null) {
            deleteHistoryExcludeCurrentSessionStmt = db.compileStatement(
                "DELETE FROM cp_entries WHERE session_id!=?"
            )
        }
    }

    // Returns true only when a row id comes back. Under INSERT OR ABORT, inserting an existing
    // cp_id breaks the primary key and throws; that is logged and reported as false, and the
    // stored row is kept, not replaced.
    open fun insert(cpId: String, sessionId: String, json: String): Boolean {
        val ts = System.currentTimeMillis()
        val db = helper.writableDatabase
        ensureStatements(db)
        val ps = insertStmt!!
        return try {
            ps.bindString(1, cpId)
            ps.bindString(2, sessionId)
            ps.bindString(3, json)
            ps.bindLong(4, ts)
            val rowId = ps.executeInsert()
            rowId != -1L
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "DB insert failed for cp_id=$cpId", e)
            false
        } finally {
            // Clearing in finally stops this call's values from staying in the shared statement,
            // even when the insert fails.
            try { ps.clearBindings() } catch (_: Exception) {}
        }
    }

    // Deletes every row whose session_id differs from sessionId and returns the count. If the
    // delete throws, the transaction is never marked successful, so it rolls back and 0 is
    // returned.
    fun deleteHistoryExcludeCurrentSession(sessionId: String): Int {
        val db = helper.writableDatabase
        ensureStatements(db)
        var deletedRows = 0
        db.beginTransaction()
        try {
            val ps = deleteHistoryExcludeCurrentSessionStmt!!
            ps.bindString(1, sessionId)
            deletedRows = ps.executeUpdateDelete()
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "DB deleteHistoryByCurrentSession failed for session=$sessionId", e)
        } finally {
            try { db.endTransaction() } catch (_: Exception) {}
            try {
                deleteHistoryExcludeCurrentSessionStmt?.clearBindings()
            } catch (_: Exception) {}
        }
        return deletedRows
    }

    fun get(cpId: String): JSONObject? = getRecord(cpId)?.json

    // cp_id is the primary key, so there is at most one row. Returns null when there is none, when
    // the query fails, or when the stored JSON does not parse.
    fun getRecord(cpId: String): ParamsExtractRecord? {
        val db = helper.readableDatabase
        var cur: Cursor? = null
        return try {
            cur = db.query(
                "cp_entries",
                arrayOf("cp_id", "session_id", "json", "created_at"),
                "cp_id=?",
                arrayOf(cpId),
                null,
                null,
                null
            )
            if (!cur.moveToFirst()) {
                null
            } else {
                val json = cur.getString(cur.getColumnIndexOrThrow("json"))
                val sessionId = cur.getString(cur.getColumnIndexOrThrow("session_id"))
                val createdAt = cur.getLong(cur.getColumnIndexOrThrow("created_at"))
                val obj = try {
                    JSONObject(json)
                } catch (e: Exception) {
                    LoggerImpl.global().warn(TAG, "Invalid JSON for cp_id=$cpId, ignoring", e)
                    null
                }
                obj?.let {
                    ParamsExtractRecord(
                        cpId = cpId,
                        sessionId = sessionId,
                        json = it,
                        createdAt = createdAt,
                    )
                }
            }
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "DB query failed for cp_id=$cpId", e)
            null
        } finally {
            try { cur?.close() } catch (_: Exception) {}
        }
    }

    // Fetches all ids in one query with one placeholder per id; three ids give IN (?,?,?). Ids
    // with no row or bad JSON are missing from the map, and duplicate ids give one entry. Rows
    // read before a mid-query failure are still returned.
    fun getByIds(ids: List<String>): Map<String, JSONObject> {
        if (ids.isEmpty()) return emptyMap()
        val db = helper.readableDatabase
        var cur: Cursor? = null
        val out = HashMap<String, JSONObject>(ids.size)
        try {
            val sql = "SELECT cp_id, json FROM cp_entries WHERE cp_id IN (${ids.joinToString(",") { "?" }})"
            cur = db.rawQuery(sql, ids.toTypedArray())
            while (cur.moveToNext()) {
                val cpId = cur.getString(cur.getColumnIndexOrThrow("cp_id"))
                val json = cur.getString(cur.getColumnIndexOrThrow("json"))
                try {
                    out[cpId] = JSONObject(json)
                } catch (e: Exception) {
                    LoggerImpl.global().warn(TAG, "Invalid JSON for cp_id=$cpId in batch getByIds, skipping", e)
                }
            }
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "DB batch query failed in getByIds", e)
        } finally {
            try { cur?.close() } catch (_: Exception) {}
        }
        return out
    }

    // Returns the cp_ids of rows whose session_id differs from sessionId, the same rows that
    // deleteHistoryExcludeCurrentSession removes.
    fun listHistoryIdsByCurrentSession(sessionId: String): List<String> {
        val db = helper.readableDatabase
        val out = ArrayList<String>()
        var cur: Cursor? = null
        try {
            cur = db.query(
                "cp_entries",
                arrayOf("cp_id"),
                "session_id!=?",
                arrayOf(sessionId),
                null,
                null,
                null
            )
            while (cur.moveToNext()) {
                out.add(cur.getString(cur.getColumnIndexOrThrow("cp_id")))
            }
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "DB listIdsBySession failed for session=$sessionId", e)
        } finally {
            try { cur?.close() } catch (_: Exception) {}
        }
        return out
    }

    // One cp_entries row with its JSON already parsed. createdAt is the System.currentTimeMillis
    // value taken at insert.
    data class ParamsExtractRecord(
        val cpId: String,
        val sessionId: String,
        val json: JSONObject,
        val createdAt: Long,
    )
}
