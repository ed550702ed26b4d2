/*
 * Posts a JSON byte body with headers to a URL and returns the response as a string.
 */
package com.bytedance.applog.map.api

interface IMapNetworkClient {
    fun postJson(url: String, body: ByteArray, headers: Map<String, String>): String
}
