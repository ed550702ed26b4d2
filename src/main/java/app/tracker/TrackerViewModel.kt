/*
 * Reports screencast receive sessions and home-page views to ScreencastReporter. startReceiveCast
 * reports a start and stores the session in castData with a fresh timestamp. reportEndReceiveCast
 * reports an end only when castData is complete for that key, sending the time since the start,
 * and then clears it, so a start must come first and each session end is reported once. castData
 * is the only state shared between calls, and a new start replaces any session not yet ended.
 * reportShowHomePage keeps reporting each non-empty cast name from a flow together with the
 * current network type.
 */
package app.tracker

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.datastore.AppConfigData
import app.utils.NetworkUtils
import com.cyvarel.easycast.entity.EzSessionInfo
import kotlinx.coroutines.launch
import logging.Logger
import screencast.report.EndType
import screencast.report.NetworkStatus
import screencast.report.PlayType
import screencast.report.ScreenCastType
import screencast.report.ScreencastReporter

class TrackerViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    var castData: ReceiveCastData = ReceiveCastData()

    fun startReceiveCast(ezSessionInfo: EzSessionInfo, playType: PlayType,videoLength: Int? = null) {
        // ByteLink is checked before DLNA; with neither protocol the type stays null, so
        // isReadyFor later fails and no end is reported for this session.
        val screenCastType = if (ezSessionInfo.isByteLinkProtocol()) {
            ScreenCastType.ByteLink
        } else if (ezSessionInfo.isDLNAProtocol()) {
            ScreenCastType.DLNA
        } else {
            null
        }


            ScreencastReporter.getInstance(Any()).startReceiveScreen(
                isPico = ezSessionInfo.isPico(), screenCastType = screenCastType,
                playType = playType, videoLength = videoLength
            )
        castData.clear()
        castData.setData(ezSessionInfo.sessionKey, ezSessionInfo.isPico(), screenCastType, playType,videoLength)


    }

    fun reportEndReceiveCast(sessionKey: String, endType: EndType) {
        if (castData.isReadyFor(sessionKey)) {
            Logger.e(
                "TrackerViewModel",
                "TrackerViewModel.reportEndReceiveCast: branch=then; action=external_effect"
            )
            // Milliseconds since setData: stored at 10000 and ended at 25500 gives a duration of
            // 15500.
            val disconnectTiming = System.currentTimeMillis() - castData.timestamp

                ScreencastReporter.getInstance(Any()).endReceiveScreen(
                    isPico = castData.isPico,
                    duration = disconnectTiming.toInt(),
                    endType = endType,
                    screenCastType = castData.screenCastType,
                    playType = castData.playType!!,
                    videoLength = castData.videoLength,
                )
            // Clearing makes a second end call for the same key fail isReadyFor, so each session
            // end is reported once.
            castData.clear()
        }
    }

    fun reportReceiveScreencastRequest(isReceive: Boolean, ezSessionInfo: EzSessionInfo) {
        // DLNA is tried first here; a session of neither protocol reports nothing.
        if (ezSessionInfo.isDLNAProtocol()) {
            Logger.e(
                "TrackerViewModel",
                "TrackerViewModel.reportReceiveScreencastRequest: branch=then; action=external_effect"
            )
            ScreencastReporter.getInstance(Any()).receiveScreencastRequest(
                isScreenCasting = isReceive, isPico = ezSessionInfo.isPico(),
                screenCastType = ScreenCastType.DLNA
            )
        } else if (ezSessionInfo.isByteLinkProtocol()) {
            Logger.e(
                "TrackerViewModel",
                "TrackerViewModel.reportReceiveScreencastRequest: branch=then; action=external_effect"
            )
            ScreencastReporter.getInstance(Any()).receiveScreencastRequest(
                isScreenCasting = isReceive, isPico = ezSessionInfo.isPico(),
                screenCastType = ScreenCastType.ByteLink
            )
        }


    }


    fun reportShowHomePage() {
        viewModelScope.launch {

                // collect keeps running for the life of viewModelScope, so every non-empty name
                // the flow emits sends another report.
                AppConfigData.getCastNameFlow().collect { castName ->
                    if (castName.isNotEmpty()) {
                        // Ethernet wins over Wi-Fi when both are reported active.
                        val networkStatus  = when {
                            NetworkUtils.isEthernetConnected() -> {
                                Logger.e("TrackerViewModel", "checkNetworkState: called, isEthernetConnected true.")
                                NetworkStatus.WIRE_LINK
                            }
                            NetworkUtils.isWifiActive() -> {
                                Logger.e("TrackerViewModel", "checkNetworkState: called, isWifiConnected true.")
                                NetworkStatus.WIFI
                            }
                            else -> {
                                NetworkStatus.UNCONNECTED
                            }
                        }

                        Logger.e(
                            "TrackerViewModel",
                            "TrackerViewModel.invoke: branch=then; action=external_effect"
                        )
                        ScreencastReporter.getInstance(Any()).showHomepage(castName, networkStatus)
                    }
                }
        }
    }
}
