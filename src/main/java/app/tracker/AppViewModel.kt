package app.tracker

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.device.DeviceRegistry
import app.device.DeviceRegistryListener
import app.livedata.EventLiveData
import logging.Logger
import app.utils.NetworkUtils

/**
 * Holds the device ID and network state for observers. Every update uses postValue, so these
 * methods can be called from any thread.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "AppViewModel"
    }

    /**
     * Represents the state of network connectivity.
     */
    enum class NetworkState {
        /** Ethernet connection is active */
        Ethernet,
        /** Wi-Fi connection is active */
        Wifi,
        /** No active network connection */
        None
    }

    /**
     * LiveData that holds the device ID, lazily initialized.
     */
    val deviceIdLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * LiveData that holds the current network state, lazily initialized.
     */
    val networkStateLiveData: EventLiveData<NetworkState> by lazy {
        // This is built with setAllowNullValue(false), and every value posted here is a non-null
        // NetworkState.
        EventLiveData.EventLiveDataBuilder<NetworkState>()
            .setAllowNullValue(false)
            .create()
    }

    /**
     * Checks the current network state and updates [networkStateLiveData] accordingly.
     *
     * Priority: Ethernet > Wifi > None
     */
    fun checkNetworkState() {
        if (NetworkUtils.isEthernetConnected()) {
            Logger.e(TAG, "checkNetworkState: called, isEthernetConnected true.")
            networkStateLiveData.postValue(NetworkState.Ethernet)
        } else if (NetworkUtils.isWifiActive()) {
            Logger.e(TAG, "checkNetworkState: called, isWifiConnected true.")
            networkStateLiveData.postValue(NetworkState.Wifi)
        } else {
            Logger.e(TAG, "AppViewModel.checkNetworkState: branch=else; action=external_effect")
            networkStateLiveData.postValue(NetworkState.None)
        }
    }

    /**
     * Starts listening for network state changes and updates [networkStateLiveData] accordingly.
     */
    fun listenNetworkState() {
        // If a network comes up that is neither Ethernet nor Wi-Fi, onNetworkAvailable posts
        // nothing and observers keep the previous state. Only onNetworkLost posts None.
        NetworkUtils.listenNetworkState(getApplication(),
            onNetworkAvailable = {
                if (NetworkUtils.isEthernetConnected()) {
                    Logger.e(
                            TAG,
                            "listenNetworkState: called, listenNetworkState when isEthernetConnected."
                        )
                    networkStateLiveData.postValue(NetworkState.Ethernet)
                } else if (NetworkUtils.isWifiActive()) {
                    Logger.e(
                            TAG,
                            "listenNetworkState: called, listenNetworkState when isWifiConnected."
                        )
                    networkStateLiveData.postValue(NetworkState.Wifi)
                }
            },
            onNetworkLost = {
                networkStateLiveData.postValue(NetworkState.None)
            })
    }

    /**
     * Prepares the device ID.
     * If the registry already has a device ID, it is posted to [deviceIdLiveData].
     * Otherwise, a listener is registered that posts the device ID once it is available.
     */
    fun prepareDeviceId() {
        Logger.e(TAG, "prepareDeviceId: called")
        val did = DeviceRegistry.getDeviceId()
        // A null ID and an empty ID are both treated as not yet available, so both register the
        // listener.
        if (did.isNullOrEmpty()) {
            Logger.e(TAG, "prepareDeviceId: called, deviceId is Empty, do addGetAppLogIdListener")
            DeviceRegistry.addDeviceIdListener(object: DeviceRegistryListener {
                override fun onDeviceRegistrationInfoChanged(
                    did: String,
                    iid: String,
                    ssid: String
                ) {
                    // The did parameter shadows the local read above, so the ID from the callback
                    // is what gets posted.
                    Logger.e(TAG, "onDeviceRegistrationInfoChanged: did = ${did}")
                    deviceIdLiveData.postValue(did)
                }
            })
        } else {
            Logger.e(TAG, "prepareDeviceId: called, deviceId is NotEmpty, do postValue")
            deviceIdLiveData.postValue(did)
        }
    }
}
