/*
 * Turns a mapping into a JSONObject or mutable map, capped by a maxSize budget.
 */
package com.bytedance.applog.map.api

import org.json.JSONObject

interface ToJsonMap {

    fun toJson(maxSize: Int, lightRefer: Boolean): JSONObject

    fun toMap(maxSize: Int, lightRefer: Boolean): MutableMap<String, Any>
}
