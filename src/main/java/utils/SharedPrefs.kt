/*
 * Thin reads and writes over the app_settings preferences file; writes use apply, so they return
 * before the value reaches disk. getInstance builds a new wrapper on every call instead of caching
 * one.
 */
package utils

import android.content.Context

/** The app's plain key/value settings (one SharedPreferences file). */
class SharedPrefs private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    companion object {
        fun getInstance(context: Context) = SharedPrefs(context)
    }
}
