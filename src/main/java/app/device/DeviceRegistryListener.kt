/*
 * Receives the did, iid and ssid that DeviceRegistry forwards on each change.
 */
package app.device

interface DeviceRegistryListener {
    fun onDeviceRegistrationInfoChanged(did: String, iid: String, ssid: String)
}
