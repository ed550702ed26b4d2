/*
 * Buffers event key and payload pairs in memory and writes them to SQLite in batches through
 * insertDirect, each batch inside one transaction. A batch is written when the list reaches
 * maxCacheSize, when a job started on the IO dispatcher at the first buffered event waits
 * cacheTime and then flushes, or when flushCacheToDB is called with a type not in notFlushType.
 * One ReentrantLock guards the list for all three paths, and when caching is off every insert goes
 * straight to insertDirect.
 */
package com.bytedance.applog.priority.original

import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.CoroutineContext

class InsertCache(private val config: InsertCacheConfig,
    private val db: () -> SQLiteDatabase,
    private val insertDirect: (Model.EventKey, String) -> Model.EventKey) : CoroutineScope {

    companion object {
        const val FLUSH_CACHE_DEFAULT = 0
        const val FLUSH_CACHE_REPORT = 1
        const val FLUSH_CACHE_COUNT = 2
        const val FLUSH_CACHE_ALL_GROUP_ID = 3
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    private var flushJob: Job? = null
    private val lock = ReentrantLock()
    private val cache = mutableListOf<Pair<Model.EventKey, String>>()

    /**
     * Caching needs both the flag and a positive size, so cacheEnable true with maxCacheSize 0
     * keeps every method on the direct path.
     */
    private val enable = config.cacheEnable && config.maxCacheSize > 0


    fun clearCache() {
        if (!enable) return
        try {
            lock.lock()
            cache.clear()
        } finally {
            lock.unlock()
        }
    }

    // Schedules a delayed flush once the first event enters the cache.
    private val eventCacheListener = object : EventCacheListener {
        override fun onEventCacheAddFirst() {
            // Cancelling first leaves only the newest timer job referenced by flushJob.
            flushJob?.cancel()
            flushJob = launch {
                delay(config.cacheTime)
                onEventCacheClear()
            }
        }

        override fun onEventCacheClear() {
            flushCacheToDB(FLUSH_CACHE_DEFAULT)
        }
    }

    fun flushCacheToDB(flushType: Int) {
        if (!enable) return

        val notFlushType = config.notFlushType
        // With the default config, FLUSH_CACHE_REPORT or FLUSH_CACHE_ALL_GROUP_ID returns here
        // without writing.
        if (notFlushType != null && notFlushType.contains(flushType)) return

        try {
            lock.lock()
            if (cache.isNotEmpty()) {
                try {
                    db().beginTransaction()

                    cache.forEach { (eventKey, e) ->
                        insertDirect(eventKey, e)
                    }

                    // This is reached only if every insert succeeded; a throw skips it, so the
                    // transaction ends unmarked and the entries stay cached.
                    cache.clear()

                    db().setTransactionSuccessful()
                } catch (e: Throwable) {
                } finally {
                    db().endTransaction()
                }
            }
        } catch (e: Throwable) {
        } finally {
            lock.unlock()
        }
    }

    fun insertEventWithCache(key: Model.EventKey, value: String): Model.EventKey {
        if (!enable) {
            return insertDirect(key, value)
        }
        try {
            lock.lock()

            cache.add(key to value)

            // Size 1 means the list was empty before this add, so each new batch starts its own
            // timer.
            if (cache.size == 1) eventCacheListener.onEventCacheAddFirst()

            if (cache.size >= config.maxCacheSize) {
                try {
                    db().beginTransaction()

                    cache.forEach { (eventKey, e) ->
                        insertDirect(eventKey, e)
                    }

                    cache.clear()
                    flushJob?.cancel()

                    db().setTransactionSuccessful()
                } catch (e: Throwable) {
                    // ignore
                } finally {
                    db().endTransaction()
                }
            }
        } finally {
            lock.unlock()
        }
        // On the cached path, this returns the given key, not the value insertDirect would
        // produce.
        return key
    }
}
