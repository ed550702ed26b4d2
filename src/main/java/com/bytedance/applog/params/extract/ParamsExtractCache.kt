/*
 * Keeps an in-memory least-recently-used copy of cp_entries records, keyed by cpId. Each get or
 * put refreshes a record's recency, and past maxEntries the least recently used record is evicted.
 */
package com.bytedance.applog.params.extract

import android.util.LruCache
import org.json.JSONObject

class ParamsExtractCache(maxEntries: Int) {
    private val cache = object : LruCache<String, ParamsExtractDao.ParamsExtractRecord>(maxEntries) {
        // Every record counts as one, so maxEntries bounds the number of cached records.
        override fun sizeOf(key: String, value: ParamsExtractDao.ParamsExtractRecord): Int = 1
    }

    fun get(cpId: String): ParamsExtractDao.ParamsExtractRecord? = cache.get(cpId)

    fun put(record: ParamsExtractDao.ParamsExtractRecord) { cache.put(record.cpId, record) }
    fun putJson(cpId: String, json: JSONObject) {
        // Only the JSON is known here, so the record gets an empty session id and the current
        // time.
        cache.put(cpId, ParamsExtractDao.ParamsExtractRecord(cpId, "", json, System.currentTimeMillis()))
    }
    fun remove(cpId: String) { cache.remove(cpId) }

    fun clearAll() { cache.evictAll() }
}
