/*
 * Byte budget used while filling a JSON object or map. Each put estimates the entry's size, adds
 * it to the running total, and stores the entry only if the total stays within maxSize.
 */
package com.bytedance.applog.map.api

import org.json.JSONObject

class SizeHolder(
    val maxSize: Int,
    var currentSize: Int = 0
) {

    /**
     * The size is added even when the result is false, so a rejected entry still uses up budget.
     */
    fun addSize(size: Int): Boolean {
        currentSize += size
        return currentSize <= maxSize
    }

    fun isOverflow(): Boolean {
        // Uses >= while addSize accepts <=, so reaching exactly maxSize is accepted yet reported
        // as overflow.
        return currentSize >= maxSize
    }

    fun putBySizeHolder(json: JSONObject, key: String, value: Any?) {
        if (value == null) {
            return
        }
        // The 6 covers quotes and separators. For example, key "id" with value 42 costs 2 + 2 + 6
        // = 10.
        if (addSize(getEscapedUtf8StringLength(key) + getEscapedUtf8StringLength(value.toString()) + 6)) {
            json.put(key, value)
        }
    }

    fun putBySizeHolder(map: MutableMap<String, Any>, key: String, value: Any?) {
        if (value == null) {
            return
        }
        if (addSize(getEscapedUtf8StringLength(key) + getEscapedUtf8StringLength(value.toString()) + 6)) {
            map[key] = value
        }
    }

}
