package logging

import android.util.Log
import app.context.AppContextProvider
import org.json.JSONObject
import utils.SharedPrefs
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Logcat wrapper that also keeps the recent lines in memory, so they can be shown or sent as
 * feedback. Every level takes (tag, msg).
 */
object Logger {
    private const val MAX_LINES = 2000
    private const val FEEDBACK_URL_KEY = "feedback_url"
    private val lines = ArrayDeque<String>()
    private val timeFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    val instance get() = this
    val logger get() = this

    private fun keep(level: String, tag: String, msg: String) {
        synchronized(lines) {
            lines.addLast("${timeFormat.format(Date())} $level/$tag: $msg")
            if (lines.size > MAX_LINES) lines.removeFirst()
        }
    }

    fun e(tag: String, msg: String) { Log.e(tag, msg); keep("E", tag, msg) }
    fun e(tag: String, msg: String, tr: Throwable) { Log.e(tag, msg, tr); keep("E", tag, "$msg: $tr") }
    fun w(tag: String, msg: String) { Log.w(tag, msg); keep("W", tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg); keep("I", tag, msg) }
    fun d(tag: String, msg: String) { Log.d(tag, msg); keep("D", tag, msg) }
    fun v(tag: String, msg: String) { Log.v(tag, msg); keep("V", tag, msg) }
    fun f(tag: String, msg: String) { Log.wtf(tag, msg); keep("F", tag, msg) }

    fun error(tag: String, msg: String) = e(tag, msg)
    fun error(tag: String, msg: String, tr: Throwable) = e(tag, msg, tr)
    fun verbose(tag: String, msg: String) = v(tag, msg)
    fun warn(tag: String, msg: String) = w(tag, msg)
    fun info(tag: String, msg: String) = i(tag, msg)
    fun debug(tag: String, msg: String) = d(tag, msg)
    fun trace(tag: String, msg: String) = v(tag, msg)
    fun fault(tag: String, msg: String) = f(tag, msg)
    fun q(tag: String, msg: String) = d(tag, msg)
    fun log(tag: String, msg: String) = i(tag, msg)

    /** The kept lines, oldest first, one per line. */
    fun collectLogs(): String = synchronized(lines) { lines.joinToString("\n") }

    fun clearLogs() = synchronized(lines) { lines.clear() }

    /**
     * Posts the collected logs, labelled with [description], to the address in the setting
     * `feedback_url`. Runs on a background thread; [callback] gets true for a 2xx answer and false
     * otherwise (no address set, network error, other status), on that thread.
     */
    fun submitFeedback(description: String, callback: (Boolean) -> Unit) {
        val body = JSONObject().put("category", description).put("logs", collectLogs()).toString()
        val address = SharedPrefs.getInstance(AppContextProvider.getContext()).getString(FEEDBACK_URL_KEY, null)
        thread(name = "feedback") {
            val ok = try {
                if (address.isNullOrEmpty()) {
                    false
                } else {
                    val conn = URL(address).openConnection() as HttpURLConnection
                    try {
                        conn.requestMethod = "POST"
                        conn.doOutput = true
                        conn.connectTimeout = 10_000
                        conn.readTimeout = 10_000
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                        conn.responseCode in 200..299
                    } finally {
                        conn.disconnect()
                    }
                }
            } catch (t: Exception) {
                Log.w("Logger", "submitFeedback failed: $t")
                false
            }
            callback(ok)
        }
    }
}
