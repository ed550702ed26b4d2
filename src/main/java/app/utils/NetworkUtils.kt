/*
 * Answers connectivity questions, such as whether Wi-Fi or Ethernet is up and what the current
 * Wi-Fi SSID is, and registers listeners for network changes. The query methods fetch
 * ConnectivityManager or WifiManager from the app context on every call. listenNetworkState stores
 * its ConnectivityManager, callback or broadcast receiver in lateinit fields, so
 * getConnectivityManager throws until setConnectivityManager or listenNetworkState has run. With
 * the switch on, StateCallback reposts availability and loss events to the main looper.
 */
package app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.context.AppContextProvider
import logging.Logger
import com.cyvarel.common.network.NetworkStateReceiver

object NetworkUtils {
    /**
     * Assigned only by listenNetworkState; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Assigned only in the branch where the feature switch is off.
     */
    private lateinit var receiver: NetworkStateReceiver

    fun setConnectivityManager(connectivityManager: ConnectivityManager) {
        NetworkUtils.connectivityManager = connectivityManager
    }

    /**
     * Throws UninitializedPropertyAccessException if neither setConnectivityManager nor
     * listenNetworkState has run yet.
     */
    fun getConnectivityManager(): ConnectivityManager {
        return connectivityManager
    }

    fun isWifiActive(): Boolean {
        val manager = AppContextProvider.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network means false; only TYPE_WIFI counts, so a mobile or Ethernet connection
        // also returns false.
        val info = manager.activeNetworkInfo ?: return false
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> true
            else -> false
        }
    }

    fun isEthernetConnected(): Boolean {
        val manager = AppContextProvider.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null NetworkInfo for the Ethernet type counts as not connected.
        return manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)?.isConnected == true

    }

    /**
     * Tries three sources in order, stripping the surrounding quotes that Android puts on SSIDs:
     * WifiManager.connectionInfo, then the Wi-Fi NetworkInfo extraInfo, then the saved
     * configuration whose networkId matches the connection. For example, a quoted "Home" becomes
     * Home. If none yields a name, the stripped connectionInfo value is returned even when it is a
     * placeholder.
     */
    @SuppressLint("MissingPermission")
    fun getWifiSsid(): String {
        Logger.e("NetworkUtils", "getConnectWifiSsid: called")
        val wifiManager =
            AppContextProvider.getContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        Logger.e("NetworkUtils", "getConnectWifiSsid: called, connectionInfo = $wifiInfo")
        val wifiSsid = wifiInfo.ssid
        Logger.e("NetworkUtils", "getConnectWifiSsid: called, ssid = $wifiSsid")
        val strippedSsid = wifiSsid.removePrefix("\"").removeSuffix("\"")
        if (isInvalidSsid(strippedSsid).not()) {
            return strippedSsid
        }
        val connectivityManager =
            AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        Logger.e("NetworkUtils", "getConnectWifiSsid: called, networkInfo = $networkInfo")
        // Without Wi-Fi NetworkInfo the other two fallbacks are skipped.
        if (networkInfo != null) {
            val wifiName = networkInfo.extraInfo
            Logger.e("NetworkUtils", "getConnectWifiSsid: called, wifiName = $wifiName")
            // A null or empty extraInfo falls through to matching the configured networks.
            if (wifiName.isNullOrEmpty().not()) {
                return wifiName.removePrefix("\"").removeSuffix(
                    "\""
                )
            }
            val connectedNetworkId = wifiInfo.networkId
            val configuredNetworks = wifiManager.configuredNetworks
            // If no configured network matches the connected networkId, the loop ends and the
            // stripped connectionInfo value is returned.
            for (config in configuredNetworks) {
                if (config.networkId == connectedNetworkId) {
                    Logger.e("NetworkUtils", "getConnectWifiSsid: called, configuration.SSID = ${config.SSID}")
                    val configuredSsid = config.SSID
                    return configuredSsid.removePrefix("\"").removeSuffix(
                        "\""
                    )
                }
            }
        }
        return strippedSsid
    }

    /**
     * On API 29 and above it reads the SSID from the active network's transport info. It returns
     * null when capabilities are missing, when the transport info is not WifiInfo, or when the
     * stripped SSID is a placeholder.
     */
    fun getWifiSsidFromTransport(): String? {
        Logger.e("NetworkUtils", "getConnectWifiSsidQ: called")
        val connectivityManager =
            AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            val transportInfo = capabilities?.transportInfo
            val wifiInfo = transportInfo as? WifiInfo ?: return null
            val transportInfoSsid = wifiInfo.ssid
            Logger.e("NetworkUtils", "getConnectWifiSsid: called, transportInfoSsid = $transportInfoSsid")
            val strippedSsid = transportInfoSsid.removePrefix("\"").removeSuffix("\"")
            return if (isInvalidSsid(strippedSsid).not()) {
                strippedSsid
            } else {
                null
            }
        } else TODO("VERSION.SDK_INT < LOLLIPOP")
    }

    /**
     * Only null and the exact strings "<unknown ssid>" and "0x" are invalid; an empty string
     * counts as valid.
     */
    fun isInvalidSsid(ssid: String?): Boolean {
        return ssid == null || ssid == "<unknown ssid>" || ssid == "0x"
    }

    /**
     * With the switch on, it registers a NetworkRequest on the app-context ConnectivityManager and
     * stores that manager and the callback. Otherwise it registers a NetworkStateReceiver for
     * CONNECTIVITY_CHANGE broadcasts on the passed context, which is used only in that branch.
     */
    fun listenNetworkState(
        context: Context,
        onNetworkAvailable: () -> Unit,
        onNetworkLost: () -> Unit
    ) {
        Logger.e("NetworkUtils", "listenNetworkState: called")
        if (FeatureSwitch.isEnabled()) {
            val builder = NetworkRequest.Builder()
            // No capabilities or transports are added, so the request keeps the builder's
            // defaults.
            val request = builder.build()
            val connectivityManager =
                AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)
            setConnectivityManager(connectivityManager as ConnectivityManager)
            networkCallback = StateCallback(onNetworkAvailable, onNetworkLost)
            getConnectivityManager().registerNetworkCallback(request, networkCallback)
        } else {
            receiver = NetworkStateReceiver(onNetworkAvailable, onNetworkLost)
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            context.registerReceiver(receiver, filter)
        }
    }
    /**
     * Relays network events to the supplied lambdas on the main thread rather than on the thread
     * the callback arrives on.
     */
    class StateCallback(
        private val onNetworkAvailable: () -> Unit,
        private val onNetworkLost: () -> Unit
    ) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Logger.e("NetworkUtils", "listenNetworkState: called, onAvailable")
            // Posting returns at once, so the lambda runs later on the main thread, after this
            // method has queued it.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                onNetworkAvailable.invoke()
            }
            super.onAvailable(network)
        }

        override fun onLost(network: Network) {
            Logger.e("NetworkUtils", "listenNetworkState: called, onLost")
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                onNetworkLost.invoke()
            }
            super.onLost(network)
        }
    }
}
