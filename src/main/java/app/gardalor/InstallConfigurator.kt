/*
 * Gives the install SDK a device-info provider that reports no hardware identifiers and only the
 * IPv6 addresses of two named interfaces. applySensitiveInfoProvider registers the
 * DeviceInfoProvider object on an InitConfig, and from then on the SDK calls its methods. Every
 * method except getIPV6Address returns a fixed null, empty string or empty array.
 */
package app.gardalor

import android.content.Context
import android.text.TextUtils

import com.bytedance.applog.InitConfig
import com.bytedance.bdinstall.ISstInfoProvider
import com.bytedance.bdinstall.InstallOptions

import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import u9.s_2

object InstallConfigurator {

    fun applySensitiveInfoProvider(config: InitConfig) {
        config.setSensitiveInfoProvider(DeviceInfoProvider)
    }

    /**
     * Each identifier getter ignores its context, slot index and options.
     */
    object DeviceInfoProvider : ISstInfoProvider {
        override fun getDefaultImeiOrMeid(context: Context, options: InstallOptions): String? {
            return null
        }

        override fun getImei(context: Context, slotIndex: Int, options: InstallOptions): String? {
            return null
        }

        override fun getMac(context: Context, options: InstallOptions): String? {
            return ""
        }

        override fun getMeid(context: Context, slotIndex: Int, options: InstallOptions): String? {
            return null
        }

        override fun getSerial(context: Context, options: InstallOptions): String? {
            return null
        }

        override fun getSimSerialNumbers(
            context: Context,
            options: InstallOptions
        ): Array<String> {
            return emptyArray()
        }

        override fun reflectGetDeviceIdWithSlotIndex(context: Context, slotIndex: Int): String? {
            return null
        }

        /**
         * Builds a JSON array of objects with type and value. An exception during the scan is
         * printed, and the entries gathered so far are still returned.
         */
        override fun getIPV6Address(context: Context): JSONArray {
            val output = JSONArray()
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces() ?: return output
                for (networkInterface in Collections.list(interfaces)) {
                    val name = networkInterface.name
                    // Only dummy0 and wlan0 are scanned; every other interface is skipped.
                    if ("dummy0" != name && "wlan0" != name) {
                        continue
                    }

                    val addresses = networkInterface.inetAddresses
                    for (inetAddress in Collections.list(addresses)) {
                        val hostAddress = inetAddress.hostAddress
                        if (hostAddress == null || TextUtils.isEmpty(hostAddress)) continue
                        // Addresses without ':' are IPv4 and are skipped.
                        if (hostAddress.indexOf(':') < 0) continue

                        // Example: fe80::1a2b%wlan0 loses the zone suffix from '%' on and becomes
                        // FE80::1A2B.
                        val endIndex = hostAddress.indexOf('%')
                        val addressWithoutZone =
                            if (endIndex < 0) hostAddress else hostAddress.substring(0, endIndex)
                        val uppercase = addressWithoutZone.uppercase(Locale.ROOT)

                        // dummy0 addresses are tagged client_tun, and the continue keeps them out
                        // of the check below.
                        if ("dummy0" == name) {
                            output.put(JSONObject().put("type", "client_tun").put("value", uppercase))
                            continue
                        }

                        // Only wlan0 reaches this point, so every IPv6 address on wlan0 is tagged
                        // client_anpi.
                        if (("wlan0" == name || s_2.m(
                                "fe80",
                                hostAddress.split("::")[0], true
                            ))
                        ) {
                            output.put(JSONObject().put("type", "client_anpi").put("value", uppercase))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return output
        }
    }
}
