package com.bytedance.applog.priority.original

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase

internal abstract class SqliteOptConfigure(private val config: PragmaConfig) {

    // Below API 33 pragmas are only applied through a query when the pool is limited to one connection;
    // from API 33 on they are applied to every connection.
    private fun setPragma(db: SQLiteDatabase, sql: String) {
        try {
            when {
                // connectLimitAll always takes the query path, even on API 33 and above.
                config.connectLimitAll -> db.rawQuery(sql, null)?.close()
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU && config.connectLimitLow -> db.rawQuery(sql, null)?.close()
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU -> db.execPerConnectionSQL(sql, null)
                else -> {}
            }
        } catch (t: Throwable) {
            monitor("set_pragma_error:$sql", t)
        }
    }

    private fun setSynchronous(db: SQLiteDatabase) {
        if (config.closeSynchronous) {
            setPragma(db, "PRAGMA synchronous = OFF;")
        }
    }

    private fun setMmapSize(db: SQLiteDatabase) {
        if (config.mmapSize > 0) {
            setPragma(db, "PRAGMA mmap_size = ${config.mmapSize};")
        }
    }

    private fun setConnectionLimit(db: SQLiteDatabase) {
        when {
            config.connectLimitAll -> limitConnectionCount(db)
            android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU && config.connectLimitLow -> limitConnectionCount(db)
            else -> {}
        }
    }


    // Shrinks the database's connection pool to a single connection through reflection.
    @SuppressLint("PrivateApi", "DiscouragedPrivateApi", "SoonBlockedPrivateApi")
    private fun limitConnectionCount(db: SQLiteDatabase) {
        try {
            val pool = SQLiteDatabase::class.java.getDeclaredField("mConnectionPoolLocked").apply {
                isAccessible = true
            }.get(db)

            val poolClass = Class.forName("android.database.sqlite.SQLiteConnectionPool")
            val maxConnections = poolClass.getDeclaredField("mMaxConnectionPoolSize").apply {
                isAccessible = true
            }
            // Lowering the limit alone leaves connections that are already open in place, so the
            // next call closes those above the new size.
            maxConnections.set(pool, 1)
            poolClass.getDeclaredMethod("closeExcessConnectionsAndLogExceptionsLocked").apply {
                isAccessible = true
                invoke(pool)
            }
        } catch (e: Exception) {
            monitor("limitConnectionCount failed", e)
        }
    }

    private fun setCheckpointLimit(db: SQLiteDatabase) {
        if (config.checkpointLimit > 0) {
            // e.g. checkpointLimit 100 sets the WAL autocheckpoint to 100 pages, while zero or a
            // negative value leaves the current setting.
            setPragma(db, "PRAGMA wal_autocheckpoint=${config.checkpointLimit};")
        }
    }

    /**
     * Receives the name of the failed step and its throwable, and subclasses decide how to report
     * it.
     */
    abstract fun monitor(name: String, throwable: Throwable?)

    fun onConfigure(db: SQLiteDatabase) {
        setConnectionLimit(db)
        setMmapSize(db)
        setSynchronous(db)
        setCheckpointLimit(db)
    }
}
