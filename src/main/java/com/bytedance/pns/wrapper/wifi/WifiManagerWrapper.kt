/*
 * Kotlin extensions that read the current Wi-Fi connection's frequency and RSSI through the
 * deprecated connectionInfo, giving null when no connection info is returned.
 */
package com.bytedance.pns.wrapper.wifi

import android.net.wifi.WifiManager

class WifiManagerWrapper {

    companion object {
        @JvmStatic
        fun WifiManager.getFrequency(): Int? {
            @Suppress("DEPRECATION")
            return connectionInfo?.frequency
        }

        @JvmStatic
        fun WifiManager.getRssi(): Int? {
            @Suppress("DEPRECATION")
            return connectionInfo?.rssi
        }
    }
}
