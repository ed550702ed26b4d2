package com.bytedance.applog.priority.original

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.bytedance.applog.log.AbsLogger

internal class SqliteDbHelper(
    val logger: AbsLogger,
    val context: Context,
    val name: String,
    val factory: SQLiteDatabase.CursorFactory?,
    val version: Int,
    val createTableSql: List<String>,
    // sqlite 操作/性能优化相关的配置数据
    val sqliteOptConfigure: SqliteOptConfigure? = null
) : SQLiteOpenHelper(context, name, factory, version) {

    // SQLiteOpenHelper 特有，调用自定义的优化配置
    override fun onConfigure(db: SQLiteDatabase?) {
        // SQLiteOpenHelper calls this before onCreate, onUpgrade or onOpen. It does nothing when
        // there is no configuration.
        db?.let { sqliteOptConfigure?.onConfigure(it) }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        try {
            // A failing statement skips the ones after it. The error is rethrown, so the version
            // is not stamped and the next open runs onCreate again.
            createTableSql.forEach { sql ->
                db?.execSQL(sql)
            }
        } catch (e: Throwable) {
            logger.err("SqliteDbHelper:onCreate", e) { "onCreate failed, name = $name" }
            throw e
        }
    }

    /**
     * After a version bump, existing tables are kept unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // do nothing
    }
}
