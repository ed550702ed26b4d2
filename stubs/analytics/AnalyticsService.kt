// Stand-in for the analytics and device-registration SDK (not available to this build).
// It logs each event with its parameters, keeps the events in memory so the program's reports can
// be observed, and hands out a device id (and install id) made once and kept in SharedPreferences.
package analytics

import android.content.Context
import logging.Logger
import org.json.JSONObject
import java.util.UUID

object AnalyticsService {
    private const val TAG = "AnalyticsService"
    private const val PREFS = "analytics_registration"
    private const val KEY_DID = "device_id"
    private const val KEY_IID = "install_id"

    class Event(val name: String, val params: JSONObject)

    private val events = mutableListOf<Event>()
    private val idListeners = mutableListOf<(String, String, String) -> Unit>()

    fun onEvent(name: String, params: JSONObject) {
        Logger.i(TAG, "event $name $params")
        synchronized(events) { events.add(Event(name, JSONObject(params.toString()))) }
    }

    /** The events sent so far, oldest first. */
    fun sentEvents(): List<Event> = synchronized(events) { events.toList() }

    fun clearEvents() = synchronized(events) { events.clear() }

    /** Registers the device on first call (new ids, kept) and tells the waiting listeners. */
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_DID, null)?.let { return it }
        val did = UUID.randomUUID().toString()
        val iid = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_DID, did).putString(KEY_IID, iid).apply()
        Logger.i(TAG, "registered device $did")
        val waiting = synchronized(idListeners) { idListeners.toList().also { idListeners.clear() } }
        waiting.forEach { it(did, iid, "") }
        return did
    }

    /** Calls [listener] with the ids now if the device is registered, else once it is. */
    fun addIdListener(context: Context, listener: (did: String, iid: String, ssid: String) -> Unit) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val did = prefs.getString(KEY_DID, null)
        if (did != null) {
            listener(did, prefs.getString(KEY_IID, "").orEmpty(), "")
        } else {
            synchronized(idListeners) { idListeners.add(listener) }
        }
    }
}
