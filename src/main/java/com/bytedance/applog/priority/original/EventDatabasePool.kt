package com.bytedance.applog.priority.original

import android.content.Context

import com.bytedance.applog.log.AbsLogger
import com.bytedance.applog.priority.original.Model.PriorityName

import java.util.concurrent.ConcurrentHashMap

class EventDatabasePool(
    val logger: AbsLogger,
    val context: Context,
    val appId: String
)  {

    companion object {
        /**
         * Static and keyed by appId and priority name, so pools of the same appId share one
         * database per priority, built with the first caller's context.
         */
        private val DB_POOL by lazy {
            ConcurrentHashMap<Pair<String, PriorityName>, DatabaseInterface>(6)
        }
    }

    fun getDb(priorityName: PriorityName): DatabaseInterface {
        val poolKey = Pair(appId, priorityName)
        // If two threads race, putIfAbsent keeps the first instance and both callers get it.
        return DB_POOL[poolKey] ?: run {
            EventDatabase(logger, context, appId, priorityName).run {
                DB_POOL.putIfAbsent(poolKey, this) ?: this
            }
        }
    }
}
