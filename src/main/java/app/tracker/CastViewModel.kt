/*
 * Bridges a casting service to the UI. At construction the service manager is fetched and given
 * four listener objects. Each callback wraps its arguments in an event object and pushes it into a
 * LiveData holder: service lifecycle goes to serviceEventLiveData, session protocol to
 * protocolEventLiveData, player status to videoLiveData and mirror size to mirrorLiveData. The
 * public methods forward UI commands to the same manager, keyed by a session key string, so
 * callbacks and commands share one manager for the ViewModel's life. loadCastName separately reads
 * the stored cast name, or creates and stores one.
 */
package app.tracker

import android.app.Application
import android.view.Surface
import android.widget.FrameLayout
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.datastore.AppConfigData
import app.livedata.EventLiveData
import logging.Logger
import cast.CastControlListener
import cast.CastEventListener
import cast.CastPlayer
import cast.CastStatusListener
import cast.EasyCastManager
import cast.ServiceCallback
import cast.VideoSizeListener
import com.cyvarel.easycast.entity.EzSessionInfo
import kotlinx.coroutines.launch
import kotlin.random.Random

class CastViewModel(mApplication: Application) : AndroidViewModel(mApplication) {
    companion object {

        private const val TAG = "CastViewModel"
    }

    /**
     * Built once per ViewModel: getInstance receives the Application, and each setter in the chain
     * registers one listener and returns the manager for the next call, so ezCastService holds
     * what the last setter returns. The listeners only write to the LiveData fields declared
     * below, which are lazy, so each holder is created the first time a callback or observer reads
     * it.
     */
    private val ezCastService =
        EasyCastManager.FACTORY.getInstance(mApplication)
            .setStartCallback(object : ServiceCallback {
                override fun onStart(serviceId: Int) {
                    Logger.e(TAG, "IEzServiceCallback onStart: called, serviceId = $serviceId")
                    // postValue lets this callback arrive on any thread; LiveData delivers the
                    // value later on the main thread, and if several posts land before then,
                    // observers see only the last one.
                    serviceEventLiveData.postValue(ServiceEvent.ServiceStartEvent(serviceId))
                }

                override fun onStop(serviceId: Int) {
                    Logger.e(TAG, "IEzServiceCallback onStop: called, serviceId = $serviceId")
                    serviceEventLiveData.postValue(ServiceEvent.ServiceStopEvent(serviceId))
                }

                override fun onError(serviceId: Int, what: Int, extra: String?) {
                    Logger.e(TAG, "IEzServiceCallback onError: called, serviceId = $serviceId")
                    // what and extra are passed through unchanged, and extra may be null.
                    serviceEventLiveData.postValue(ServiceEvent.ServiceMessageEvent(serviceId, what, extra))
                }
            })
            .setSessionCallback(object : CastEventListener {
                override fun onSessionUpdated(sessionKey: String, ezSessionInfo: EzSessionInfo) {
                    Logger.e(TAG, "IEzProtocolCallback onUpdate: called: sessionKey = $sessionKey")
                    // setValue on a MutableLiveData delivers at once and LiveData requires it to
                    // run on the main thread, so these session callbacks must arrive there, unlike
                    // the service callbacks above that use postValue. Since this is a plain
                    // MutableLiveData, an observer that subscribes later still receives the latest
                    // event.
                    protocolEventLiveData.setValue(CastEvent.SessionUpdateEvent(sessionKey, ezSessionInfo))
                }

                override fun onSessionError(
                    sessionKey: String,
                    ezSessionInfo: EzSessionInfo,
                    error: CastEventListener.ErrorType,
                ) {
                    Logger.e(TAG, "IEzProtocolCallback onError: called: sessionKey = $sessionKey")
                    protocolEventLiveData.setValue(
                        CastEvent.FailureEvent(
                            sessionKey,
                            ezSessionInfo,
                            error
                        )
                    )
                }

                // Observers receive a cast as ReceiveEvent.
                override fun onSessionCast(sessionKey: String, ezSessionInfo: EzSessionInfo) {
                    Logger.e(TAG, "IEzProtocolCallback onCast: called: sessionKey = $sessionKey")
                    protocolEventLiveData.setValue(CastEvent.ReceiveEvent(sessionKey, ezSessionInfo))
                }

                // Observers receive a completed session as SessionFinishedEvent.
                override fun onSessionCompleted(sessionKey: String, ezSessionInfo: EzSessionInfo) {
                    Logger.e(TAG, "IEzProtocolCallback onStop: called: sessionKey = $sessionKey")
                    protocolEventLiveData.setValue(CastEvent.SessionFinishedEvent(sessionKey, ezSessionInfo))
                }

                override fun onSessionPrepared(sessionKey: String, ezSessionInfo: EzSessionInfo) {
                    Logger.e(TAG, "IEzProtocolCallback onStart: called: sessionKey = $sessionKey")
                    // A prepared session reaches observers as SessionStartEvent; no separate
                    // prepare event exists for sessions.
                    protocolEventLiveData.setValue(CastEvent.SessionStartEvent(sessionKey, ezSessionInfo))
                }

                override fun onUnsupportedMime(
                    case: CastEventListener.MimeError,
                ) {
                    Logger.e(TAG, "IEzProtocolCallback onTips: called:")
                    // Only the MimeError is carried, with no session key, so observers cannot tie
                    // this event to a session.
                    protocolEventLiveData.setValue(CastEvent.CaseEvent(case))
                }
            })
            .setPlayerCallback(object : CastStatusListener {
                override fun onDownloadSpeedChanged(sessionKey: String, speed: Long) {
                    Logger.e(
                        TAG,
                        "IEzVideoCallback onDownloadSpeedChanged: called: sessionKey = $sessionKey"
                    )
                    // speed is stored in ProgressEvent as received; no unit conversion happens
                    // here.
                    videoLiveData.setValue(PlayerEvent.ProgressEvent(sessionKey, speed))
                }

                override fun onCompleted(sessionKey: String) {
                    Logger.e(TAG, "IEzVideoCallback onCompletion: called: sessionKey = $sessionKey")
                    videoLiveData.setValue(PlayerEvent.CompleteEvent(sessionKey))
                }

                override fun onPrepared(sessionKey: String, ezSessionInfo: EzSessionInfo) {
                    Logger.e(TAG, "IEzVideoCallback onPrepared: called: sessionKey = $sessionKey")
                    // This onPrepared, which carries session info, becomes PlayEvent, while the
                    // onPrepare below, which carries only the key, becomes PrepareEvent.
                    videoLiveData.setValue(PlayerEvent.PlayEvent(sessionKey, ezSessionInfo))
                }

                override fun onSeekCompleted(sessionKey: String, position: Int) {
                    Logger.e(
                        TAG,
                        "IEzVideoCallback onSeekTo: called: sessionKey = $sessionKey, position = $position"
                    )
                    videoLiveData.setValue(PlayerEvent.SeekEvent(sessionKey, position))
                }

                override fun onVideoSizeChanged(
                    sessionKey: String,
                    ezSessionInfo: EzSessionInfo,
                    width: Int,
                    height: Int,
                ) {
                    Logger.e(
                        TAG,
                        "IEzVideoCallback onVideoSizeChanged: called: sessionKey = $sessionKey"
                    )
                    // Player-side size changes go to videoLiveData; the separate VideoSizeListener
                    // below sends its size reports to mirrorLiveData instead.
                    videoLiveData.setValue(
                        PlayerEvent.SizeChangedEvent(
                            sessionKey,
                            ezSessionInfo,
                            width,
                            height
                        )
                    )
                }

                override fun onPrepare(sessionKey: String) {
                    Logger.e(TAG, "IEzVideoCallback onPrepare: called: sessionKey = $sessionKey")
                    videoLiveData.setValue(PlayerEvent.PrepareEvent(sessionKey))
                }

                // Observers receive onBufferStart as BufferStartEvent.
                override fun onBufferStart(sessionKey: String) {
                    Logger.e(
                        TAG,
                        "IEzVideoCallback onBufferStart: called: sessionKey = $sessionKey"
                    )
                    videoLiveData.setValue(PlayerEvent.BufferStartEvent(sessionKey))
                }

                // Observers receive onBufferEnd as BufferEndEvent.
                override fun onBufferEnd(sessionKey: String) {
                    Logger.e(TAG, "IEzVideoCallback onBufferEnd: called: sessionKey = $sessionKey")
                    videoLiveData.setValue(PlayerEvent.BufferEndEvent(sessionKey))
                }

                override fun onErrorCode(
                    sessionKey: String,
                    err: CastStatusListener.CastErrorCode,
                ) {
                    Logger.e(TAG, "IEzVideoCallback onError: called: sessionKey = $sessionKey")
                    videoLiveData.setValue(PlayerEvent.ErrorEvent(sessionKey, err))
                }

                override fun onPlayStateChanged(
                    sessionKey: String,
                    playState: CastPlayer.PlayState,
                ) {
                    Logger.e(
                        TAG,
                        "IEzVideoCallback onPlayStateChanged: called: sessionKey = $sessionKey"
                    )
                    videoLiveData.setValue(PlayerEvent.PlayStateEvent(sessionKey, playState))
                }
            })
            .setVideoSizeCallback(object : VideoSizeListener {
                override fun onVideoSizeChanged(
                    sessionKey: String,
                    width: Int,
                    height: Int,
                    ezSessionInfo: EzSessionInfo,
                ) {
                    // The only place in this class that writes mirrorLiveData.
                    mirrorLiveData.setValue(
                        MirrorEvent.MirrorSessionSize(
                            sessionKey,
                            width,
                            height,
                            ezSessionInfo
                        )
                    )
                }
            })

    /**
     * A plain MutableLiveData, so an observer that subscribes late receives the most recent
     * service event again.
     */
    val serviceEventLiveData: MutableLiveData<ServiceEvent> by lazy { MutableLiveData<ServiceEvent>() }

    val protocolEventLiveData: MutableLiveData<CastEvent> by lazy { MutableLiveData<CastEvent>() }

    /**
     * Null values are disallowed by the builder; every writer in this class passes a non-null
     * event.
     */
    val videoLiveData: EventLiveData<PlayerEvent> by lazy {
        EventLiveData.EventLiveDataBuilder<PlayerEvent>()
            .setAllowNullValue(false)
            .create()
    }

    val mirrorLiveData: EventLiveData<MirrorEvent> by lazy {
        EventLiveData.EventLiveDataBuilder<MirrorEvent>()
            .setAllowNullValue(false)
            .create()
    }

    /**
     * Written only by loadCastName.
     */
    val castNameLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    fun stopPlayer(sessionKey: String) {
        ezCastService.stopPlayer(sessionKey)
    }

    fun disconnectSession(sessionKey: String) {
        ezCastService.disconnect(sessionKey)
    }

    /**
     * Returns whatever the manager's checkSamePlaySession reports for this key and url; url may be
     * null.
     */
    fun isSamePlaySession(sessionKey: String, url: String?): Boolean {
        return ezCastService.checkSamePlaySession(sessionKey, url)
    }

    fun loadCastName() {
        viewModelScope.launch {
            // collect runs for every emission until viewModelScope is cancelled when the ViewModel
            // is cleared, so each call to loadCastName adds one more collector.
            AppConfigData.getCastNameFlow().collect {
                if (it.isEmpty()) {
                    // An empty stored name means none has been saved: a name such as "Acme Screen
                    // H4" is generated, shown and passed to saveCastName.
                    val castName = "Acme Screen ${randomCode(2)}"
                    Logger.e(TAG, "CastViewModel.invoke: branch=then; action=external_effect")
                    castNameLiveData.setValue(castName)
                    AppConfigData.saveCastName(castName)
                } else {
                    Logger.e(TAG, "CastViewModel.invoke: branch=else; action=external_effect")
                    // A non-empty stored name is shown unchanged.
                    castNameLiveData.setValue(it)
                }
            }
        }
    }

    /**
     * Both getters return the manager's controller objects directly, without wrapping.
     */
    fun getMirrorController(): CastControlListener {
        return ezCastService.mirrorController
    }

    fun getPlayer(): CastPlayer {
        return ezCastService.videoController
    }

    fun getPlayerType(sessionKey: String): EasyCastManager.PlayerType {
        return ezCastService.getPlayerType(sessionKey)
    }

    fun grabSession(sessionKey: String) {
        ezCastService.grab(sessionKey)
    }

    fun setSessionSource(sessionKey: String, playUrl: String?) {
        // Only hands the key and url to the manager's initPlayer; the startPlayer call for the
        // same key happens separately in bindSurface.
        ezCastService.initPlayer(sessionKey, playUrl)
    }

    private fun randomCode(desiredStrLength: Int): String {
        // The pool holds 26 letters followed by 10 digits, 36 characters in all, so each position
        // draws an index from 0 to 35. For length 2, indices 7 and 30 give 'H' and '4', so the
        // result is "H4"; there are 1296 possible codes, and a length of 0 yields an empty string.
        val charPool: List<Char> = ('A'..'Z') + ('0'..'9')
        return (1..desiredStrLength)
            .map { Random.nextInt(0, charPool.size) }
            .map(charPool::get)
            .joinToString("")
    }

    fun removeSession(sessionKey: String) {
        // Calls releasePlayer only; stopPlayer and disconnectSession are separate methods and are
        // not called from here.
        ezCastService.releasePlayer(sessionKey)
    }

    fun connectDevice(
        service: EasyCastManager.ServiceType,
        deviceName: String,
        deviceId: String,
    ) {
        // The service type, deviceName and deviceId are passed to startListen unchanged.
        ezCastService.startListen(service, deviceName, deviceId)
    }

    fun bindVideoContainer(sessionKey: String, container: FrameLayout) {
        // Attaches the FrameLayout to the session through attachContainer; bindSurface is the
        // other way to hand the manager a render target.
        ezCastService.attachContainer(sessionKey, container)
    }

    fun bindSurface(
        sessionKey: String,
        surface: Surface,
        url: String?,
        headers: String?,
    ) {
        // url and headers may both be null; they reach startPlayer together with the surface and
        // key.
        ezCastService.startPlayer(sessionKey, surface, url, headers)
    }

    fun disconnectAll() {
        // Takes no session key, unlike the per-session methods above, and calls stopListenAll, the
        // counterpart of the startListen call in connectDevice.
        ezCastService.stopListenAll()
    }
}
