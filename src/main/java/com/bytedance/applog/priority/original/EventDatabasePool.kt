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
         * Static and keyed only by priority name, so every pool shares one database per priority,
         * built with the first caller's appId and context.
         */
        private val DB_POOL by lazy {
            ConcurrentHashMap<PriorityName, DatabaseInterface>(6)
        }
    }

    fun getDb(priorityName: PriorityName): DatabaseInterface {
        // If two threads race, putIfAbsent keeps the first instance and both callers get it.
        return DB_POOL[priorityName] ?: run {
            EventDatabase(logger, context, appId, priorityName).run {
                DB_POOL.putIfAbsent(priorityName, this) ?: this
            }
        }
    }
}
