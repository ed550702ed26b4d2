/*
 * Turns connectivity broadcasts into calls of the two supplied callbacks. On each
 * CONNECTIVITY_ACTION it re-reads Ethernet and Wi-Fi state through NetworkUtils and does not read
 * the intent extras.
 */
package com.cyvarel.common.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import logging.Logger
import app.utils.NetworkUtils

class NetworkStateReceiver(
    private val onNetworkAvailable: () -> Unit,
    private val onNetworkLost: () -> Unit
): BroadcastReceiver() {

    private val logTag = this::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.q(logTag, "NetworkStateReceiver.onReceive: event=NULLABLE_GUARD")
        // A null intent, or any other action, does nothing.
        when(intent?.action) {
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                // A link other than Ethernet or Wi-Fi, such as cellular alone, counts as lost.
                val isConnected = NetworkUtils.isEthernetConnected() || NetworkUtils.isWifiActive()
                if (isConnected) {
                    Log.d(logTag, "onReceive: connect success")
                    Logger.e(logTag, "listenNetworkState: called, onAvailable")
                    // Both callbacks run later on the main looper rather than inside onReceive,
                    // and repeated broadcasts with the same state fire the same callback again.
                    Handler(Looper.getMainLooper()).post {
                        onNetworkAvailable()
                    }
                } else {
                    Log.e(logTag, "onReceive: connect failed")
                    Handler(Looper.getMainLooper()).post {
                        onNetworkLost()
                    }
                }
            }
        }
    }
}
