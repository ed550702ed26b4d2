/*
 * Keeps app session launches and per-page durations in two SQLite tables, linked by session id,
 * inside a per-app database that a lazily created SqliteDbHelper opens. Writes go through
 * insertLaunch and insertPage. getAllLaunch reads back launch rows, and queryTerminates folds page
 * rows into one summary per session. removeLaunch and removePages then delete one session's rows
 * from each table. Database errors are logged rather than thrown, except when the database itself
 * fails to open in queryTerminates, removeLaunch or removePages.
 */
package com.bytedance.applog.priority.original

import android.content.ContentValues
import android.content.Context
import com.bytedance.applog.log.AbsLogger
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max

/**
 * appId is appended to the database file name, so each app id gets a separate database file.
 */
internal class SessionDatabase(val logger: AbsLogger, val context: Context, val appId: String) {

    private val sqliteDbVersion = 1

    // session_launch
    private val sessionLaunchTableName = "session_launch"
    /**
     * Both tables use this column, and every query and delete matches rows on it.
     */
    private val colSessionId = "session_id"
    private val colIsForeground = "foreground"
    private val colTime = "timestamp"
    private val colExtraParams = "extra_params"

    // session_page
    private val sessionPageTableName = "session_page"
    private val colDuration = "duration"
    private val colPageName = "page_name"

    /**
     * The autoincrement id records insertion order, which both queries use through "order by id
     * asc".
     */
    private val createLaunchTableSql = """CREATE TABLE IF NOT EXISTS $sessionLaunchTableName (
        id integer primary key autoincrement, 
        $colSessionId varchar(64) NOT NULL, 
        $colIsForeground tinyint default 0,
        $colTime integer default 0,
        $colExtraParams TEXT
        )"""

    private val createPageTableSql = """CREATE TABLE IF NOT EXISTS $sessionPageTableName (
        id integer primary key autoincrement, 
        $colSessionId varchar(64) NOT NULL, 
        $colDuration integer default 0, 
        $colPageName varchar(255) NOT NULL ,
        $colExtraParams TEXT
        )"""

    /**
     * The file is opened, and the tables are created through onCreate, only on first access. The
     * helper is given schema version 2.
     */
    val helper by lazy {
        SqliteDbHelper(
            logger, context, "applog_priority_db_session$appId", null,
            2, listOf(createLaunchTableSql, createPageTableSql)
        )
    }

    /**
     * Returns launches oldest first. If the open or a read throws, the error is logged and the
     * rows read so far are returned, possibly an empty list.
     */
    fun getAllLaunch(): List<AppSessionLaunch> {
        val launchList = mutableListOf<AppSessionLaunch>()
        val sql = "select $colSessionId, $colIsForeground, $colTime, $colExtraParams from $sessionLaunchTableName " +
                "order by id asc"
        try {
            val cursor = helper.readableDatabase.rawQuery(sql, emptyArray())
            cursor.use {
                while (it.moveToNext()) {
                    val sessionId = it.getString(0)
                    // Foreground is stored as 1 or 0, so only a stored 1 reads back as true.
                    val isForeground = it.getInt(1) == 1
                    val startTime = it.getLong(2)
                    val extraParams = it.getString(3)
                    val launch = AppSessionLaunch(
                        sessionId, isForeground, extraParams.toJson(), startTime
                    )
                    launchList.add(launch)
                }
            }
        } catch (e: Throwable) {
            logger.err(
                "SessionDatabase:getAllLaunch",
                e
            ) { "query history launch failed!" }
        }
        return launchList
    }

    /**
     * Returns true only when insert yields a non-negative row id. SQLiteDatabase.insert returns -1
     * on failure, and a thrown error also gives false.
     */
    fun insertLaunch(sessionId: String, isForeground: Boolean, extraParams: String?, timestamp: Long): Boolean {
        return try {
            val id = helper.writableDatabase.let {
                val values = ContentValues()
                values.put(colSessionId, sessionId)
                values.put(colIsForeground, if (isForeground) 1 else 0)
                values.put(colTime, timestamp)
                // A null extraParams is left out of the values, so the column stays NULL.
                extraParams?.let { params -> values.put(colExtraParams, params) }
                it.insert(sessionLaunchTableName, null, values)
            }
            if (id < 0) {
                logger.err("SessionDatabase:insertLaunch", null) { "insert launch failed, id = $id, sessionId = $sessionId, isForeground = $isForeground" }
            }
            id >= 0
        } catch (e: Throwable) {
            logger.err("SessionDatabase:insertLaunch", e) { "insert launch failed, sessionId = $sessionId, isForeground = $isForeground" }
            false
        }
    }

    /**
     * Unlike insertLaunch, this reports nothing to the caller, and failures are only logged.
     */
    fun insertPage(sessionId: String, pageName: String, duration: Long, extraParams: String?) {
        try {
            val id = helper.writableDatabase.let {
                val values = ContentValues()
                values.put(colSessionId, sessionId)
                values.put(colPageName, pageName)
                values.put(colDuration, duration)
                extraParams?.let { params -> values.put(colExtraParams, params) }
                it.insert(sessionPageTableName, null, values)
            }
            if (id < 0) {
                logger.err("SessionDatabase:insertPage", null) { "insert page failed, id = $id, sessionId = $sessionId, pageName = $pageName, duration = $duration" }
            }
        } catch (e: Throwable) {
            logger.err("SessionDatabase:insertPage", e) { "insert page failed, sessionId = $sessionId, pageName = $pageName, duration = $duration" }
        }
    }

    /**
     * Builds one AppSessionTerminate per session id found in session_page, skipping
     * excludeSessionId. A null exclude becomes "", which skips only rows whose session id is
     * empty.
     */
    fun queryTerminates(excludeSessionId: String?): List<AppSessionTerminate> {
        // This call sits outside the try, so a failure to open the database reaches the caller
        // instead of being logged.
        val db = helper.readableDatabase
        val terminatesMap = mutableMapOf<String, AppSessionTerminate>()
        val sql =
            "select $colSessionId, $colPageName, $colDuration, $colExtraParams from $sessionPageTableName " +
                    "where $colSessionId <> ? order by id asc"
        try {
            val cursor = db.rawQuery(sql, arrayOf(excludeSessionId ?: ""))
            cursor.use {
                while (it.moveToNext()) {
                    val sessionId = it.getString(0)
                    val pageName = it.getString(1)
                    val duration = it.getLong(2)
                    val extraParams = it.getString(3)

                    // The map keeps insertion order, so sessions come out in the order of their
                    // first page row.
                    val terminate = terminatesMap.getOrPut(sessionId) {
                        AppSessionTerminate(sessionId, 0, JSONArray(), JSONObject())
                    }
                    terminate.pageNames.put(JSONArray().apply {
                        put(pageName)
                        // The duration is divided by 1000 with integer division and never drops
                        // below 1. For example, 250 gives 1 and 4500 gives 4.
                        put(max(duration / 1000, 1L))
                    })
                    // The total adds the raw durations, not the rounded values, so pages of 250
                    // and 4500 sum to 4750.
                    terminate.duration += duration
                    if (!extraParams.isNullOrEmpty()) {
                        // Bad JSON in one row is logged and skips only that row's extras. The page
                        // is still listed and its duration still counted.
                        try {
                            val extraParamsJson = JSONObject(extraParams)
                            if (extraParamsJson.length() > 0) {
                                mergeJson(terminate.extraParams, extraParamsJson)
                            }
                        } catch (e: Throwable) {
                            logger.err(
                                "SessionDatabase:queryTerminates",
                                e
                            ) { "parse extra params failed, sessionId = $sessionId, pageName = $pageName, duration = $duration" }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            logger.err(
                "SessionDatabase:queryTerminates",
                e
            ) { "query history terminates failed, excludeSessionId = $excludeSessionId" }
        }
        return terminatesMap.values.toList()
    }

    /**
     * Deletes every launch row for sessionId, and a session with no rows is simply a no-op. The
     * transaction is marked successful only after the delete runs, so a thrown error leaves it to
     * end without committing.
     */
    fun removeLaunch(sessionId: String) {
        val db = helper.writableDatabase
        try {
            db.beginTransaction()
            val sql = "delete from $sessionLaunchTableName where $colSessionId = ?"
            val statement = db.compileStatement(sql)
            try {
                statement.clearBindings()
                statement.bindString(1, sessionId)
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                statement.close()
            }
        } catch (e: Throwable) {
            logger.err(
                "SessionDatabase:removeLaunch",
                e
            ) { "remove launch failed, sessionId = $sessionId" }
        } finally {
            db.endTransactionSafely()
        }
    }

    /**
     * Deletes all page rows for sessionId, using the same transaction pattern as removeLaunch.
     */
    fun removePages(sessionId: String) {
        val db = helper.writableDatabase
        try {
            db.beginTransaction()
            val sql = "delete from $sessionPageTableName where $colSessionId = ?"
            val statement = db.compileStatement(sql)
            try {
                statement.clearBindings()
                statement.bindString(1, sessionId)
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                statement.close()
            }
        } catch (e: Throwable) {
            logger.err(
                "SessionDatabase:remove",
                e
            ) { "remove session failed, sessionId = $sessionId" }
        } finally {
            db.endTransactionSafely()
        }
    }
}
