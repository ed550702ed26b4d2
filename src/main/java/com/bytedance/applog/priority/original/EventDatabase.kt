/*
 * Stores events in a SQLite table for one appId and priority, and reads them back for one group in
 * batches capped by size and count. Inserts go through insertCache, which receives insertDirect as
 * its writer and a lambda that opens the writable database. count, getAllGroupIds and
 * getBySizeAndCount each call flushCacheToDB before they query. insertDirect copies the
 * autoincrement row id into EventKey.dbId, and deleteAll later removes rows by that id.
 */
package com.bytedance.applog.priority.original

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteBlobTooBigException

import com.bytedance.applog.log.AbsLogger
import com.bytedance.applog.priority.original.Model.EventKey
import com.bytedance.applog.priority.original.Model.EventType
import com.bytedance.applog.priority.original.Model.PriorityName

import org.json.JSONObject

class EventDatabase(
    val logger: AbsLogger,
    val context: Context,
    val appId: String,
    val priorityName: PriorityName
) : DatabaseInterface {
    /**
     * Read once, at construction, from the shared companion map, so sqliteOptConfigMap must be set
     * before an instance is created to take effect.
     */
    var sqliteOptConfig = sqliteOptConfigMap?.get(priorityName)

    companion object {
        var sqliteOptConfigMap: Map<PriorityName, SqliteOptConfig>? = null
        // Read only when getBySizeAndCount fails, so it can be set at any time.
        var cursorWindowExtendAction: CursorWindowExtendAction? = null
    }

    private val sqliteDbVersion = 1
    private val eventTableName = "event"

    private val colGroupId = "group_id"
    private val colMonitorId = "monitor_id"
    private val colEventType = "event_type"
    private val colEventStained = "event_stained"
    private val colTimestamp = "timestamp"
    private val colEventName = "event_name"
    private val colEventJson = "event_json"

    private val createTableSql = """CREATE TABLE IF NOT EXISTS $eventTableName (
        id integer primary key autoincrement, 
        $colGroupId integer NOT NULL, 
        $colMonitorId varchar(32) NOT NULL, 
        $colEventType integer NOT NULL, 
        $colEventStained integer default 0, 
        $colTimestamp integer NOT NULL, 
        $colEventName varchar(255) NOT NULL, 
        $colEventJson TEXT NOT NULL 
        )"""

    /**
     * Declared before helper, but it only reaches helper through the lambda. Construction stays
     * valid as long as InsertCache does not call that lambda from its own constructor.
     */
    val insertCache = InsertCache(
        sqliteOptConfig?.insertCache ?: InsertCacheConfig(),
        { helper.writableDatabase },
        ::insertDirect
    )

    /**
     * The database name combines the priority name and appId, so each appId and priority pair gets
     * its own database file. WAL mode is turned on only when switchToWal is exactly true.
     */
    val helper = SqliteDbHelper(
        logger,
        context,
        "applog_priority_db_${priorityName.name}@$appId",
        null,
        sqliteDbVersion,
        listOf(createTableSql),
        getSqliteOptConfigure()
    ).also {
        if (sqliteOptConfig?.switchToWal == true) {
            it.setWriteAheadLoggingEnabled(true)
        }
    }

    /**
     * Returns null when there is no config. The monitor override does nothing with the messages
     * and throwables it receives.
     */
    private fun getSqliteOptConfigure(): SqliteOptConfigure? {
        return sqliteOptConfig?.run {
            object : SqliteOptConfigure(pragmaConfig) {
                override fun monitor(message: String, throwable: Throwable) {
                }
            }
        }
    }

    private fun insertDirect(key: EventKey, value: String): EventKey? {
        val values = ContentValues()

        with(key) {
            values.put(colGroupId, groupId)
            values.put(colEventType, eventType.type)
            values.put(colEventStained, if (eventStained) 1 else 0)
            values.put(colMonitorId, monitorId)
            values.put(colTimestamp, ts)
            values.put(colEventName, eventName)
            values.put(colEventJson, value)
        }

        // SQLiteDatabase.insert returns -1 on failure. In that case the key is returned as null
        // and keeps its old dbId.
        val id = helper.writableDatabase.insert(eventTableName, null, values)
        return if (id < 0) {
            logger.err("SqliteDatabase:insert", null) { "SqliteDatabase: insert event: $key to db failed with id:$id < 0!" }
            null
        } else {
            key.dbId = id
            key
        }
    }

    override fun insert(key: EventKey, value: String): EventKey? {
        return insertCache.insertEventWithCache(key, value)
    }

    override fun destroy() {

    }

    /**
     * The cache is cleared before the table, so cached entries cannot be written back after the
     * delete. Any failure is logged and not rethrown.
     */
    override fun clear() {
        insertCache.clearCache()
        try {
            helper.writableDatabase.execSQL("delete from $eventTableName where id >= 0")
        } catch (t: Throwable) {
            logger.err("SqliteDatabase:clear", t) { "clear data in table $eventTableName failed!" }
        }
    }

    override fun isEmpty(groupId: Int): Boolean {
        return count(groupId) == 0
    }

    /**
     * On any query failure this returns 0, so isEmpty then reports true.
     */
    override fun count(groupId: Int): Int {
        insertCache.flushCacheToDB(InsertCache.FLUSH_CACHE_COUNT)
        try {
            return helper.writableDatabase.rawQuery(
                "select count(1) from $eventTableName where $colGroupId = ?",
                arrayOf(groupId.toString())
            ).use {
                if (it.moveToFirst()) {
                    it.getInt(0)
                } else 0
            }
        } catch (t: Throwable) {
            logger.err("SqliteDatabase:count", t) { "count failed with groupId:$groupId!" }
        }
        return 0
    }

    /**
     * All deletes run in one transaction. If any of them throws, setTransactionSuccessful is
     * skipped and the whole batch rolls back. Keys with a negative dbId, which were never stored,
     * are skipped.
     */
    override fun deleteAll(keys: Iterable<EventKey>) {
        val db = helper.writableDatabase
        try {
            db.beginTransaction()
            val stmt = db.compileStatement("delete from $eventTableName where id = ?")
            try {
                keys.forEach { key ->
                    if (key.dbId >= 0) {
                        // The single compiled statement is reused for every key, so its binding is
                        // reset before each execution.
                        stmt.clearBindings()
                        stmt.bindLong(1, key.dbId)
                        stmt.executeUpdateDelete()
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                stmt.close()
            }
        } catch (t: Throwable) {
            logger.err("SqliteDatabase:deleteAll", t) { "deleteAll failed with keys:$keys!" }
        } finally {
            // This runs in the outer finally, so the transaction is ended even when
            // compileStatement fails.
            endTransactionSafely(db)
        }
    }

    override fun getAllGroupIds(): Set<Int> {
        insertCache.flushCacheToDB(InsertCache.FLUSH_CACHE_ALL_GROUP_ID)
        val groupIds = mutableSetOf<Int>()
        try {
            helper.writableDatabase.rawQuery(
                "select distinct($colGroupId) from $eventTableName",
                null
            ).use {
                while (it.moveToNext()) {
                    groupIds.add(it.getInt(0))
                }
            }
        } catch (t: Throwable) {
            logger.err("SqliteDatabase:getAllGroupIds", t) { "getAllGroupIds from event failed!" }
        }
        return groupIds
    }

    override fun getBySizeAndCount(
        groupId: Int,
        maxSize: Long,
        maxCount: Int,
        eventTtl: Long,
        filter: (JSONObject) -> Boolean
    ): Pair<HashMap<EventKey, JSONObject>, Boolean> {
        insertCache.flushCacheToDB(InsertCache.FLUSH_CACHE_REPORT)
        // true when reading stopped at the size or count limit
        var hasMore = false
        val jsons = HashMap<EventKey, JSONObject>()
        // Expired ids are collected here and deleted only after the cursor is closed.
        val oblIds = HashSet<Long>()
        val now = System.currentTimeMillis()
        // ttl is given in milliseconds, but the result is in seconds, because ts is compared in
        // seconds. For example, now=10_000_000 and eventTtl=4_000_000 give ttlEnd=6000, so a row
        // with ts 5999 is expired.
        val ttlEnd = (now - eventTtl) / 1000
        var err: Throwable? = null
        try {
            helper.writableDatabase.rawQuery(
                "select id, $colTimestamp, $colGroupId, $colEventType, " +
                        "$colEventStained, $colMonitorId, $colEventName, $colEventJson from $eventTableName " +
                        "where $colGroupId = ?",
                arrayOf(groupId.toString())
            ).use {
                var size = 0L
                var count = 0
                while (it.moveToNext()) {
                    // The limits are checked before each row is read, so size may exceed maxSize
                    // by the last row added. count++ also counts expired and filtered rows. With
                    // maxCount=2, rows one and two are read, and a third row sets hasMore, which
                    // means at least one more row exists.
                    if (size >= maxSize || count++ >= maxCount) {
                        hasMore = true
                        break
                    }
                    val id = it.getLong(0)
                    val ts = it.getLong(1)
                    if (ts < ttlEnd) {
                        oblIds.add(id)
                        continue
                    }
                    val gid = it.getInt(2)
                    val eventType = EventType.getEventType(it.getInt(3))
                    val eventStained = it.getInt(4) == 1
                    val monitorId = it.getString(5)
                    val eventName = it.getString(6)
                    val key = EventKey(
                        id, gid, ts, eventType, eventStained, monitorId, eventName
                    )
                    val eventJson = it.getString(7)
                    // Stored text that is not valid JSON becomes an empty object, which is still
                    // passed to filter.
                    val json = runCatching { JSONObject(eventJson) }.getOrDefault(JSONObject())
                    // Rows the filter rejects are neither returned nor deleted, so they are read
                    // again on later calls.
                    if (filter(json)) {
                        jsons[key] = json
                        // Size is measured as the UTF-8 length of the stored text, not of the
                        // parsed object.
                        size += eventJson.getUtf8StringSize()
                    }
                }
            }
            // Expired rows are deleted, so they do not use up maxCount again on later calls.
            if (oblIds.isNotEmpty()) {
                helper.writableDatabase.compileStatement("delete from $eventTableName where id = ?").use { stmt ->
                    oblIds.forEach { id ->
                        stmt.bindLong(1, id)
                        stmt.executeUpdateDelete()
                    }
                }
            }
        } catch (t: Throwable) {
            err = t
        }
        //如遇到SQLiteBlobTooBigException，调整CursorWindow大小
        if (err != null) {
            // This is wrapped in runCatching so that a failure in the extend action cannot skip
            // the log line. Rows collected before the error are still returned.
            runCatching {
                if (err is SQLiteBlobTooBigException) {
                    cursorWindowExtendAction?.cursorWindowExtend(helper.writableDatabase.path)
                }
            }
            logger.err("SqliteDatabase:getBySizeAndCount", err) { "getBySizeAndCount failed with groupId:$groupId, maxSize:$maxSize, maxCount:$maxCount, eventTtl:$eventTtl!" }
        }
        return Pair(jsons, hasMore)
    }
}
