/*
 * Keeps shared common-parameter JSON objects under short ids, so an event payload can carry only a
 * list of ids and have the full parameters merged back or stripped later. Records are written
 * through the DAO, and cached only when that write succeeds. The fill and clear paths resolve ids
 * cache-first, batch-load the misses from the DAO, and warm the cache with what they find. Session
 * cleanup removes records outside the current session from both the DAO and the cache. Hit and
 * miss counters accumulate across all lookups.
 */
package com.bytedance.applog.params.extract

import android.content.Context
import com.bytedance.applog.log.LoggerImpl
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The default DAO is built only when overrideDao is null, yet dbHelper is constructed in every
 * case; maxCacheEntries is passed straight to the cache.
 */
class ParamsExtractManager(context: Context, maxCacheEntries: Int = 64, overrideDao: ParamsExtractDao? = null) {
    private val appContext: Context = context.applicationContext
    private val dbHelper = ParamsExtractDbHelper(appContext)
    private val dao = overrideDao ?: ParamsExtractDao(appContext, dbHelper)
    private val cache = ParamsExtractCache(maxCacheEntries)
    /**
     * Incremented once per id looked up in fill or clear, never reset, and exposed through
     * cacheStats.
     */
    private var cacheHits = 0L
    private var cacheMisses = 0L

    fun createCommonParams(sessionId: String, commonParams: JSONObject, cpId: String? = null): String {
        // A null or blank cpId gets a generated one; a caller-supplied id is used as given, so a
        // repeated id is handled however dao.insert handles it.
        val id = if (cpId.isNullOrBlank()) generateId() else cpId
        val jsonStr = commonParams.toString()
        // A thrown insert is handled like a false return: the id is still returned, so the return
        // value alone does not show whether anything was stored.
        val ok = try { dao.insert(id, sessionId, jsonStr) } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "createCommonParams insert threw", e)
            false
        }
        if (ok) {
            // The cached record gets the current time here rather than any value stored by the
            // DAO.
            val rec = ParamsExtractDao.ParamsExtractRecord(id, sessionId, commonParams, System.currentTimeMillis())
            cache.put(rec)
        } else LoggerImpl.global().warn(TAG, "insert failed for cpId=$id session=$sessionId")
        return id
    }

    /**
     * Returns true when no ids are listed or when every listed id resolved. For example, with ids
     * [a, b, c], a cached, b in the DAO and c found nowhere, the count is 1 + 1 against 3, so the
     * result is false. DAO results are a map keyed by id, so an id listed twice and loaded from
     * the DAO counts once.
     */
    fun fillCommonParams(target: JSONObject): Boolean {
        // Collect all cp_ids from payload and batch fetch
        val cpIds = JsonUtils.extractCpIds(target)
        if (cpIds.isEmpty()) {
            try { target.remove(JsonUtils.KEY_CP_IDS) } catch (e: Exception) {}
            return true
        }

        val hitRecords = ArrayList<JSONObject>(cpIds.size)
        val missIds = ArrayList<String>(cpIds.size)
        for (id in cpIds) {
            val rec = cache.get(id)
            if (rec != null) {
                hitRecords.add(rec.json)
                cacheHits++
                continue
            }
            missIds.add(id)
            cacheMisses++
        }

        val dbRecordsMap: Map<String, JSONObject> =
            if (missIds.isNotEmpty()) {
                try {
                    dao.getByIds(missIds)
                } catch (e: Exception) {
                    LoggerImpl.global().warn(TAG, "fillCommonParams getByIds failed", e)
                    emptyMap()
                }
            } else emptyMap()
        if (dbRecordsMap.isNotEmpty()) {
            for ((id, json) in dbRecordsMap) cache.putJson(id, json)
        }

        // Keys already in target are never overwritten, and cached records are applied before DAO
        // records, so on a key clash between two records the cached record's value is kept.
        for (recJson in hitRecords) {
            for (k in JsonUtils.keysOf(recJson)) {
                if (k == JsonUtils.KEY_CP_IDS) continue
                if (!target.has(k)) {
                    try { target.put(k, recJson.opt(k)) } catch (e: Exception) {
                        LoggerImpl.global().warn(TAG, "fillCommonParams put failed for key=$k", e)
                    }
                }
            }
        }
        for (recJson in dbRecordsMap.values) {
            for (k in JsonUtils.keysOf(recJson)) {
                if (k == JsonUtils.KEY_CP_IDS) continue
                if (!target.has(k)) {
                    try { target.put(k, recJson.opt(k)) } catch (e: Exception) {
                        LoggerImpl.global().warn(TAG, "fillCommonParams put failed for key=$k", e)
                    }
                }
            }
        }

        // The id list is removed even when some ids did not resolve, so those ids are lost from
        // the payload.
        try { target.remove(JsonUtils.KEY_CP_IDS) } catch (e: Exception) {}
        return (hitRecords.size + dbRecordsMap.size) == cpIds.size
    }

    /**
     * Removes every key that appears in a resolved record, whatever its value in target, then
     * rewrites the id list to hold only resolved ids so a later fill can restore them. For
     * example, with ids [a, x] and only a found, a's keys are removed and the list becomes [a].
     */
    fun clearCommonParams(target: JSONObject) {
        val cpIds = JsonUtils.extractCpIds(target)
        if (cpIds.isEmpty()) return

        val hitRecords = ArrayList<JSONObject>(cpIds.size)
        val missIds = ArrayList<String>(cpIds.size)
        val needRestoreIds = JSONArray()
        for (id in cpIds) {
            val rec = cache.get(id)
            if (rec != null) {
                hitRecords.add(rec.json)
                needRestoreIds.put(id)
                cacheHits++
                continue
            }
            missIds.add(id)
            cacheMisses++
        }

        val dbRecordsMap: Map<String, JSONObject> =
            if (missIds.isNotEmpty()) {
                try {
                    dao.getByIds(missIds)
                } catch (e: Exception) {
                    LoggerImpl.global().warn(TAG, "clearCommonParams getByIds failed", e)
                    emptyMap()
                }
            } else emptyMap()
        if (dbRecordsMap.isNotEmpty()) {
            for ((id, json) in dbRecordsMap) {
                cache.putJson(id, json)
                needRestoreIds.put(id)
            }
        }

        for (recJson in hitRecords) {
            for (k in JsonUtils.keysOf(recJson)) {
                if (k == JsonUtils.KEY_CP_IDS) continue
                try {
                    target.remove(k)
                } catch (e: Exception) {
                }
            }
        }
        for (recJson in dbRecordsMap.values) {
            for (k in JsonUtils.keysOf(recJson)) {
                if (k == JsonUtils.KEY_CP_IDS) continue
                try {
                    target.remove(k)
                } catch (e: Exception) {
                }
            }
        }

        try {
            // If nothing resolved, the id list is dropped entirely rather than left as an empty
            // array.
            if (needRestoreIds.length() == 0) {
                target.remove(JsonUtils.KEY_CP_IDS)
            } else {
                target.put(JsonUtils.KEY_CP_IDS, needRestoreIds)
            }
        } catch (e: Exception) {
        }
    }

    fun clearHistorySessionData(curSid: String) {
        // The ids are read before the delete, so that the matching cache entries can still be
        // found and evicted afterwards.
        val ids = try {
            dao.listHistoryIdsByCurrentSession(curSid)
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "listIdsBySession failed for session=$curSid", e)
            emptyList()
        }
        val deleted = try {
            dao.deleteHistoryExcludeCurrentSession(curSid)
        } catch (e: Exception) {
            LoggerImpl.global().warn(TAG, "deleteBySession failed", e)
            0
        }
        try { for (id in ids) cache.remove(id) } catch (e: Exception) { LoggerImpl.global().warn(TAG, "cache remove ids by session failed", e) }
        LoggerImpl.global().debug(TAG, "clearHistorySessionData currentSession=$curSid, historyIdsSize: ${ids.size}, deleted=$deleted")
    }

    fun appendCommonParamsId(target: JSONObject?, cpId: String?) {
        if (target == null || cpId.isNullOrEmpty()) return
        // Appends to the existing array in place, or to a new one if none is present; there is no
        // de-duplication, so adding the same id twice leaves two entries.
        val arr = target.optJSONArray(JsonUtils.KEY_CP_IDS) ?: JSONArray()
        arr.put(cpId)
        target.put(JsonUtils.KEY_CP_IDS, arr)
    }

    data class CacheStats(val hits: Long, val misses: Long)

    fun cacheStats(): CacheStats {
        return CacheStats(cacheHits, cacheMisses)
    }

    private fun generateId(): String {
        // Keeps the last 16 of the 32 hex digits left once the dashes are removed.
        val uuid = UUID.randomUUID().toString().replace("-", "")
        return uuid.takeLast(16) // 精简主键更短
    }

    companion object {
        private val TAG = listOf("ParamsExtractManager")
    }
}
