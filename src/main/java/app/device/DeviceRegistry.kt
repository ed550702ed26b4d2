package app.device

import analytics.AnalyticsService
import app.context.AppContextProvider
import org.json.JSONObject

/**
 * Device registration and event reporting, over the analytics service. Callers send events with
 * `DeviceRegistry.report(...)` or `DeviceRegistry.eventSender.report(...)`.
 */
object DeviceRegistry {
    val eventSender get() = this

    fun report(event: String, params: JSONObject) {
        AnalyticsService.onEvent(event, params)
    }

    /** The device id; made on first use and kept from then on. */
    fun getDeviceId(): String = AnalyticsService.getDeviceId(AppContextProvider.getContext())

    fun addDeviceIdListener(listener: DeviceRegistryListener) {
        AnalyticsService.addIdListener(AppContextProvider.getContext()) { did, iid, ssid ->
            listener.onDeviceRegistrationInfoChanged(did, iid, ssid)
        }
    }
}
