/*
 * Yields the keys of a JSONObject lazily, and reads the cp id list stored under KEY_CP_IDS in a
 * payload.
 */
package com.bytedance.applog.params.extract

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    const val KEY_CP_IDS = "__applog_cp_ids"

    fun keysOf(obj: JSONObject): Sequence<String> = sequence {
        val it = obj.keys()
        while (it.hasNext()) yield(it.next())
    }

    fun extractCpIds(target: JSONObject?): List<String> {
        if (target == null) return emptyList()
        val v = target.opt(KEY_CP_IDS) ?: return emptyList()
        // A single non-empty string gives a one-element list. An array keeps only its non-empty
        // string elements, so nulls and numbers are dropped.
        if (v is String && v.isNotEmpty()) return listOf(v)
        val arr = v as? JSONArray ?: return emptyList()
        val out = ArrayList<String>(arr.length())
        for (i in 0 until arr.length()) {
            val s = arr.opt(i)
            if (s is String && s.isNotEmpty()) out.add(s)
        }
        return out
    }
}
