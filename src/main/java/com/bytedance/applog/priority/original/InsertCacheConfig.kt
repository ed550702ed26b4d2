/*
 * Holds the settings for InsertCache; the defaults leave caching disabled and ignore report and
 * all-group-id flushes.
 */
package com.bytedance.applog.priority.original

import androidx.annotation.Keep

@Keep
data class InsertCacheConfig(
    val cacheEnable: Boolean = false,
    val maxCacheSize: Int = 0,
    val cacheTime: Long = 0L,
    val notFlushType: Set<Int>? = setOf(InsertCache.FLUSH_CACHE_REPORT, InsertCache.FLUSH_CACHE_ALL_GROUP_ID)
)
