/*
 * Like ToJsonMap, but takes a shared SizeHolder so several writers can draw on one budget.
 */
package com.bytedance.applog.map.api

import org.json.JSONObject

interface ToJsonMapHolder {

    fun toJson(holder: SizeHolder, lightRefer: Boolean = false): JSONObject

    fun toMap(holder: SizeHolder, lightRefer: Boolean = false): MutableMap<String, Any>
}
