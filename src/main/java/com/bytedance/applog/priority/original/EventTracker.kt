/*
 * Receives a named, typed event with a lazily built JSON payload.
 */
package com.bytedance.applog.priority.original

import org.json.JSONObject

interface EventTracker {
    fun onEvent(
        eventName: String,
        eventType: Int,
        json: Lazy<JSONObject>,
    ): Boolean
}
