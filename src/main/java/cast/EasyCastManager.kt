/*
 * Receives casts on the device by starting listening services, tracking the sessions those
 * services report, keeping a player for each session and passing events on to callbacks set by the
 * caller. There are three maps of shared state: services by service id, and sessions and players
 * both by session key. A session enters its map only when the protocol reports a start, and leaves
 * it on disconnect or grab. A player enters its map only through initPlayer, and leaves through
 * initPlayer again or through releasePlayer. Local controls, remote (reverse) controls and the two
 * public controller objects all end in the same per-key player calls, and controls or queries on
 * an unknown key do nothing or return a default such as 0, false or LIVE.
 */
package cast

import android.app.Application
import android.text.TextUtils
import android.view.Surface
import android.widget.FrameLayout
import com.cyvarel.easycast.entity.EzSessionInfo
import com.cyvarel.icast.entity.ServerInfo
import com.cyvarel.icast.entity.SessionInfo
import logging.Logger as EzLogB
import player.Player
import player.PlayerListener
import screencast.report.ControlBy
import screencast.report.ScreencastReporter
import castservice.CastService
import castservice.CastServiceCallback
import castservice.ProtocolCallback
import castservice.ReverseControlCallback
import castservice.VideoSizeChangeListener
import app.player.CastPlayer as TtPlayer
import util.SingletonHolder

/**
 * The Application is kept for the life of the manager and handed to the service and player
 * factories; instances are built through the FACTORY companion.
 */
class EasyCastManager(private val application: Application) {

    // 已启动的投屏服务, key为serviceId
    private val services = HashMap<Int, CastService>()

    // 投屏会话列表
    private val sessions = HashMap<String, EzSessionInfo>()

    // 每个session对应的播放器
    private val players = HashMap<String, Player>()

    // 开始监听接收投屏时的回调
    private var startCallback: ServiceCallback? = null

    /**
     * Each setter stores one listener, replacing any earlier one, and returns this so calls can be
     * chained. The field is read when each event arrives, so a listener set later applies to later
     * events, and an event whose listener is unset is dropped.
     */
    fun setStartCallback(callback: ServiceCallback) = this.also { this.startCallback = callback }

    // 投屏会话状态回调
    private var sessionCallback: CastEventListener? = null

    fun setSessionCallback(callback: CastEventListener) = this.also { this.sessionCallback = callback }

    // 视频尺寸变化回调
    private var videoSizeCallback: VideoSizeListener? = null

    fun setVideoSizeCallback(callback: VideoSizeListener) = this.also { this.videoSizeCallback = callback }

    // 播放器状态回调
    private var playerCallback: CastStatusListener? = null

    fun setPlayerCallback(callback: CastStatusListener) = this.also { this.playerCallback = callback }

    /**
     * The player setters below reach only a player made by initPlayer for this key; without one
     * the call is ignored.
     */
    fun setMute(sessionKey: String, mute: Boolean) {
        EzLogB.debug(TAG, "setMute: called, sessionKey = $sessionKey")
        players[sessionKey]?.setMute(mute)
    }

    fun setPreferOption(sessionKey: String, isPreferCaton: Boolean) {
        EzLogB.debug(TAG, "setPreferOption: called, sessionKey = $sessionKey, isPreferCaton = $isPreferCaton")
        players[sessionKey]?.setPreferOption(isPreferCaton)
    }

    fun setVolume(sessionKey: String, volume: Float) {
        EzLogB.debug(TAG, "setVolume: called, sessionKey = $sessionKey")
        players[sessionKey]?.setVolume(volume)
    }

    /**
     * 启动远程投屏监听服务
     *
     * @param service    服务类型
     * @param deviceName 注册到局域网中的设备名称
     * @param deviceId   设备ID
     */
    fun startListen(service: ServiceType, deviceName: String, deviceId: String) {
        EzLogB.debug(TAG, "startListen: called, service = ${service.name}, deviceName = $deviceName")
        when (service) {
            // Only GARDALOR starts a listener, always under service id 1; INVALID does nothing.
            ServiceType.GARDALOR -> startSingleListen(1, deviceName, deviceId)
            else -> {}
        }
    }

    /**
     * Mirroring can start only for a session that protocolCallback.onStart has recorded; that
     * session's own protocol controller receives the key and the view to draw into.
     */
    fun attachContainer(sessionKey: String, container: FrameLayout) {
        val session = sessions[sessionKey]
        session?.protocolController?.startMirror(sessionKey, container)
    }

    fun startPlayer(sessionKey: String, surface: Surface, url: String?, extra: String?) {
        EzLogB.debug(TAG, "startPlayer: called, sessionKey = $sessionKey, surface = $surface, url = $url")
        players[sessionKey]?.let { playController ->
            playController.setSurface(surface)
            if (TextUtils.isEmpty(url)) return
            playController.start(url!!, extra)
        }
    }

    /**
     * stop and stopPlayer both stop the player but leave it in the map, so it can be used again
     * for this key; only releasePlayer or a new initPlayer frees it.
     */
    fun stop(sessionKey: String) {
        EzLogB.debug(TAG, "stop: called, sessionKey = $sessionKey")
        players[sessionKey]?.stop()
    }


    /**
     * Each service is stopped before the map is cleared. Afterwards startListen builds a fresh
     * service for id 1 instead of skipping it as already present.
     */
    fun stopListenAll() {
        EzLogB.info(TAG, "stopListenAll: called")
        services.forEach { (serviceId, controller) ->
            EzLogB.info(TAG, "stopListenAll: called, serviceId = $serviceId")
            controller.stopService()
        }
        services.clear()
    }

    fun stopPlayer(sessionKey: String) {
        EzLogB.debug(TAG, "stopPlayer: called, sessionKey = $sessionKey")
        players[sessionKey]?.stop()
    }

    /**
     * 校验连续播放同一个url
     */
    fun checkSamePlaySession(sessionKey: String, url: String?): Boolean {
        // True only when a player exists and its current URL matches. TextUtils.equals treats two
        // nulls as equal, so a null url against a player whose current URL is null also returns
        // true. Every other case, including a missing player, logs a fault and returns false.
        players[sessionKey]?.let { playController ->
            if (TextUtils.equals(playController.getCurrentUrl(), url)) {
                return true
            }
        }
        EzLogB.fault(TAG, "EasyCast.checkSamePlaySession: event=BOOLEAN_FAILURE")
        return false
    }

    /**
     * 通过协议控制器断开会话，并释放会话信息
     */
    fun disconnect(sessionKey: String) {
        EzLogB.info(TAG, "disconnect: called, sessionKey = $sessionKey")
        // The protocol controller is told first, while the session is still in the map; releasing
        // it first would leave nothing to look the controller up from. The player for this key is
        // not touched here.
        sessions[sessionKey]?.protocolController?.disconnect(sessionKey)
        releaseSession(sessionKey)
    }

    fun getCurrentPosition(sessionKey: String): Int {
        EzLogB.debug(TAG, "getCurrentPosition: called, sessionKey = $sessionKey")
        // Position and duration fall back to 0 when the key has no player.
        return players[sessionKey]?.getCurrentPosition() ?: 0
    }

    fun getDuration(sessionKey: String): Int {
        EzLogB.debug(TAG, "getDuration: called, sessionKey = $sessionKey")
        return players[sessionKey]?.getDuration() ?: 0
    }

    fun getPlayerType(sessionKey: String): PlayerType {
        EzLogB.debug(TAG, "getPlayerType: called, sessionKey = $sessionKey")
        // Any TtPlayer instance maps to TT and any other player to LIVE. With no player the answer
        // is also LIVE, so MIRROR is never returned here.
        return players[sessionKey]?.let { player ->
            if (player is TtPlayer) {
                PlayerType.TT
            } else {
                PlayerType.LIVE
            }
        } ?: PlayerType.LIVE
    }

    fun getVolume(sessionKey: String): Float {
        EzLogB.debug(TAG, "getVolume: called, sessionKey = $sessionKey")
        // Returns the player's float volume, or 0f with no player; reverseControlCallback scales
        // this to a whole number.
        return players[sessionKey]?.getVolume() ?: 0f
    }

    /**
     * 通过协议控制器抢占会话，并释放会话信息
     */
    fun grab(sessionKey: String) {
        EzLogB.info(TAG, "grab: called, sessionKey = $sessionKey")
        // Same order as disconnect: grab needs the session entry, which releaseSession then
        // removes. The key's player stays until releasePlayer.
        sessions[sessionKey]?.protocolController?.grab(sessionKey)
        releaseSession(sessionKey)
    }

    fun initPlayer(sessionKey: String, url: String?) {
        EzLogB.debug(TAG, "initPlayer: called, sessionKey = $sessionKey, url = $url")
        // Any existing player for the key is removed and released before its replacement is made,
        // so calling initPlayer again with a new URL never leaves two players on one key.
        players.remove(sessionKey)?.release()
        val player = CastPlayerFactory.createPlayer(sessionKey, application, url)
        // The one shared playerListener is attached before the player is stored; each of its
        // events carries the session key, which is how it serves every player.
        player.setListener(playerListener)
        players[sessionKey] = player
    }

    /**
     * isPaused, isPlaying and isStopped all return false when there is no player, and the
     * play-state mappings further down depend on that.
     */
    fun isPaused(sessionKey: String): Boolean {
        EzLogB.debug(TAG, "isPaused: called, sessionKey = $sessionKey")
        return players[sessionKey]?.isPaused() ?: false
    }

    fun isPlaying(sessionKey: String): Boolean {
        EzLogB.debug(TAG, "isPlaying: called, sessionKey = $sessionKey")
        return players[sessionKey]?.isPlaying() ?: false
    }

    fun isStopped(sessionKey: String): Boolean {
        EzLogB.debug(TAG, "isStopped: called, sessionKey = $sessionKey")
        return players[sessionKey]?.isStopped() ?: false
    }

    fun pause(sessionKey: String) {
        EzLogB.debug(TAG, "pause: called, sessionKey = $sessionKey")
        players[sessionKey]?.pause()
    }

    fun play(sessionKey: String) {
        EzLogB.debug(TAG, "play: called, sessionKey = $sessionKey")
        players[sessionKey]?.play()
    }

    fun releasePlayer(sessionKey: String) {
        EzLogB.debug(TAG, "releasePlayer: called, sessionKey = $sessionKey")
        players.remove(sessionKey)?.release()
    }

    /**
     * Only the session entry is dropped; the service keeps listening and any player for the key
     * stays in its map.
     */
    private fun releaseSession(sessionKey: String) {
        EzLogB.info(TAG, "releaseSession: called, sessionKey = $sessionKey")
        sessions.remove(sessionKey)
    }

    fun seekTo(sessionKey: String, position: Int) {
        EzLogB.debug(TAG, "seekTo: called, sessionKey = $sessionKey, position = $position")
        players[sessionKey]?.seekTo(position)
    }

    /**
     * 启动单个远程投屏监听服务
     *
     * @param serviceId  服务ID
     * @param deviceName 注册到局域网中的设备名称
     * @param deviceId   设备ID
     */
    private fun startSingleListen(serviceId: Int, deviceName: String, deviceId: String) {
        EzLogB.debug(TAG, "startSingleListen: called, serviceId = $serviceId, deviceName = $deviceName, deviceId = $deviceId")
        // One service per id: a second call for an id already present is only logged.
        if (services[serviceId] == null) {
            val service = CastServiceFactory.createCastService(serviceId, application)
            // When the factory returns null nothing is stored, so a later startListen tries to
            // create the service again.
            if (service == null) {
                EzLogB.debug(TAG, "startSingleListen: called, CastServiceFactory createCastService Failed!")
                return
            }
            services[serviceId] = service

            // All callbacks are wired before startService(), so events raised once the service starts
            // reach this manager.
            service.setCastServiceCallback(castListener)
            service.setProtocolCallback(protocolCallback)
            service.setVideoSizeChangeListener(videoSizeListener)
            service.setReverseControlCallback(reverseControlCallback)
            service.startService(deviceName, deviceId)
        } else {
            EzLogB.debug(TAG, "startSingleListen: called, contains serviceId($serviceId), ignore.")
        }
    }

    private val castListener = object : CastServiceCallback {
        // Service lifecycle events go to startCallback with the service id only; the ServerInfo
        // from onStart is not passed on.
        override fun onStart(serviceId: Int, serverInfo: ServerInfo) {
            startCallback?.onStart(serviceId)
        }

        override fun onError(serviceId: Int, type: Int, message: String?) {
            startCallback?.onError(serviceId, type, message)
        }

        override fun onStop(serviceId: Int) {
            startCallback?.onStop(serviceId)
        }
    }

    // 投屏协议的回调
    private val protocolCallback = object : ProtocolCallback {
        override fun onLoad(sessionKey: String, sessionInfo: SessionInfo) {
            EzLogB.info(TAG, "IProtocolCallback onCast: called, sessionKey = $sessionKey, sessionInfo = $sessionInfo")
            // Each event for a known key first applies update to the same EzSessionInfo that
            // onStart stored, then gives that object to the listener, so listeners see the session
            // as it stands after this event.
            sessions[sessionKey]?.let { session ->
                session.update(sessionInfo)
                sessionCallback?.onSessionCast(sessionKey, session)
            }
        }

        override fun onStop(sessionKey: String, sessionInfo: SessionInfo, reason: Int) {
            EzLogB.info(TAG, "IProtocolCallback onError: called, sessionKey = $sessionKey, reason = $reason")
            sessions[sessionKey]?.let { session ->
                session.update(sessionInfo)
                // Reason -1 is reported as ERR_TIMEOUT, -2 as ERR_COMMON and any other reason as
                // ERR_UNKNOWN; for example, reason 0 becomes ERR_UNKNOWN.
                when (reason) {
                    -1 -> {
                        sessionCallback?.onSessionError(sessionKey, session, CastEventListener.ErrorType.ERR_TIMEOUT)
                    }

                    -2 -> {
                        sessionCallback?.onSessionError(sessionKey, session, CastEventListener.ErrorType.ERR_COMMON)
                    }

                    else -> {
                        sessionCallback?.onSessionError(sessionKey, session, CastEventListener.ErrorType.ERR_UNKNOWN)
                    }
                }
            }
        }

        override fun onStart(sessionKey: String, sessionInfo: SessionInfo) {
            EzLogB.info(TAG, "IProtocolCallback onStart: called, sessionKey = $sessionKey, sessionInfo = $sessionInfo")
            // This is the only place a session entry is created. onLoad, onMessage, onFinish and
            // onStop ignore any key that has not passed through here first.
            val session = EzSessionInfo.convert2EzSessionInfo(sessionInfo)
            // A second onStart for the same key replaces the stored session with a newly converted
            // one rather than updating it.
            sessions[sessionKey] = session
            sessionCallback?.onSessionPrepared(sessionKey, session)
        }

        override fun onFinish(sessionKey: String, sessionInfo: SessionInfo) {
            EzLogB.info(TAG, "IProtocolCallback onStop: called, sessionKey = $sessionKey")
            sessions[sessionKey]?.let { session ->
                session.update(sessionInfo)
                sessionCallback?.onSessionCompleted(sessionKey, session)
            }
        }

        override fun onError(case: Int) {
            EzLogB.info(TAG, "IProtocolCallback onTips: called, case = $case")
            // Only case 1 is passed on, as an unsupported-mime notice; other values are only
            // logged. No session key is involved, so this can fire before any session exists.
            if (case == 1) {
                sessionCallback?.onUnsupportedMime(CastEventListener.MimeError.CASE_UNSUPPORTED_MIME)
            }
        }

        override fun onMessage(sessionKey: String, sessionInfo: SessionInfo) {
            EzLogB.info(TAG, "IProtocolCallback onUpdate: called, sessionKey = $sessionKey, sessionInfo = $sessionInfo")
            sessions[sessionKey]?.let { session ->
                session.update(sessionInfo)
                sessionCallback?.onSessionUpdated(sessionKey, session)
            }
        }
    }

    // 屏幕镜像投屏的响应
    val mirrorController = object : CastControlListener {
        override fun muteMirror(sessionKey: String, mute: Boolean) {
            // Public entry for driving a mirror session: each call goes to the mirror controller
            // held by that session, and nothing happens if the session or its controller is
            // absent.
            sessions[sessionKey]?.mirrorController?.muteMirror(sessionKey, mute)
        }

        override fun sendMessage(sessionKey: String, message: String) {
            sessions[sessionKey]?.mirrorController?.sendMessage(sessionKey, message)
        }
    }

    // 播放器状态变化的响应
    private val playerListener = object : PlayerListener {
        override fun onPrepare(sessionKey: String) {
            playerCallback?.onPrepare(sessionKey)
        }

        override fun onSarChanged(sessionKey: String, num: Int, den: Int) {

        }

        override fun onVideoSizeChanged(sessionKey: String, width: Int, height: Int) {
            // Player-reported size changes are dropped once the session entry is gone, for example
            // after disconnect, even though the player may still exist.
            sessions[sessionKey]?.let { session ->
                playerCallback?.onVideoSizeChanged(sessionKey, session, width, height)
            }
        }

        override fun onStateChanged(sessionKey: String) {
            // The checks run in the order playing, paused, stopped, and only the first match is
            // reported. If none match, including when the player has already been released, no
            // callback is sent.
            when {
                isPlaying(sessionKey) -> {
                    playerCallback?.onPlayStateChanged(sessionKey, state = CastPlayer.PlayState.PLAYING)
                }

                isPaused(sessionKey) -> {
                    playerCallback?.onPlayStateChanged(sessionKey, state = CastPlayer.PlayState.PAUSED_PLAYBACK)
                }

                isStopped(sessionKey) -> {
                    playerCallback?.onPlayStateChanged(sessionKey, state = CastPlayer.PlayState.STOPPED)
                }
            }
        }

        override fun onPrepared(sessionKey: String) {
            // onPrepared needs a session to pass along, while onPrepare above does not, so
            // onPrepare still fires for a key without a session.
            val session = sessions[sessionKey] ?: return
            playerCallback?.onPrepared(sessionKey, session)
        }

        override fun onProgress(sessionKey: String, speed: Long) {
            playerCallback?.onDownloadSpeedChanged(sessionKey, speed)
        }

        override fun onSeekCompleted(sessionKey: String, position: Int) {
            playerCallback?.onSeekCompleted(sessionKey, position)
        }

        override fun onBufferEnd(sessionKey: String) {
            playerCallback?.onBufferEnd(sessionKey)
        }

        override fun onBufferStart(sessionKey: String) {
            playerCallback?.onBufferStart(sessionKey)
        }

        override fun onCompletion(sessionKey: String) {
            playerCallback?.onCompleted(sessionKey)
        }

        override fun onError(sessionKey: String, err: PlayerListener.ErrorCode) {
            // Timeout and common errors map across by name; every other player error code becomes
            // ERR_UNKNOWN.
            when (err) {
                PlayerListener.ErrorCode.ERR_TIMEOUT -> {
                    playerCallback?.onErrorCode(sessionKey, CastStatusListener.CastErrorCode.ERR_TIMEOUT)
                }

                PlayerListener.ErrorCode.ERR_COMMON -> {
                    playerCallback?.onErrorCode(sessionKey, CastStatusListener.CastErrorCode.ERR_COMMON)
                }

                else -> {
                    playerCallback?.onErrorCode(sessionKey, CastStatusListener.CastErrorCode.ERR_UNKNOWN)
                }
            }
        }
    }

    // 视频播放时, 如果有视频大小变化则会收到
    private val videoSizeListener = object : VideoSizeChangeListener {
        override fun onVideoSizeChanged(sessionKey: String, width: Int, height: Int) {
            // Size changes reported by the cast service go to videoSizeCallback, with the session
            // passed last, and only for keys with a stored session; player-reported sizes go to
            // playerCallback instead.
            sessions[sessionKey]?.let { info ->
                videoSizeCallback?.onVideoSizeChanged(sessionKey, width, height, info)
            }
        }
    }


    // 反向控制播放器的各个回调事件
    private val reverseControlCallback = object : ReverseControlCallback {
        override fun getVolume(sessionKey: String): Int {
            EzLogB.debug(TAG, "IVideoReverseControlCallback onGetVolume: called, sessionKey = $sessionKey")
            // The remote side uses a whole-number scale while the player uses a float: 0.5f is
            // reported as 50, and 0.257f as 25 because toInt truncates.
            return (this@EasyCastManager.getVolume(sessionKey) * 100).toInt()
        }

        override fun onVolume(sessionKey: String, volume: Int) {
            EzLogB.debug(TAG, "IVideoReverseControlCallback onSetVolume: called, sessionKey = $sessionKey")
            // The reverse direction divides by 100f, so a remote value of 70 sets 0.7f.
            this@EasyCastManager.setVolume(sessionKey, volume / 100f)
        }

        override fun onSeek(sessionKey: String, position: Long) {
            EzLogB.debug(TAG, "IVideoReverseControlCallback onSeek: called, sessionKey = $sessionKey, position = $position")
            // The report is made before seeking because it compares the requested position with
            // the current one to tell forward from backward: with current 30000, a request of
            // 45000 reports forward and 10000 reports backward. The Long position is then narrowed
            // with toInt for the player.
            ScreencastReporter.getInstance(Any())
                .adjustProgress(ControlBy.Initiator, position > this@EasyCastManager.getCurrentPosition(sessionKey))
            this@EasyCastManager.seekTo(sessionKey, position.toInt())
        }

        override fun getCurrentPosition(sessionKey: String): Int {
            EzLogB.debug(TAG, "IVideoReverseControlCallback getCurrentPosition: called, sessionKey = $sessionKey")
            return this@EasyCastManager.getCurrentPosition(sessionKey)
        }

        override fun getDuration(sessionKey: String): Int {
            EzLogB.debug(TAG, "IVideoReverseControlCallback getDuration: called, sessionKey = $sessionKey")
            return this@EasyCastManager.getDuration(sessionKey)
        }

        override fun getPlayState(sessionKey: String): ReverseControlCallback.ReversePlayState {
            EzLogB.debug(TAG, "IVideoReverseControlCallback getPlayState: called, sessionKey = $sessionKey")
            // The player-null branch is reached only when all three checks are false. With no
            // player the answer is STOPPED, while a player in none of the three states is reported
            // as PLAYING.
            return when {
                isPlaying(sessionKey) -> {
                    ReverseControlCallback.ReversePlayState.PLAYING
                }

                isPaused(sessionKey) -> {
                    ReverseControlCallback.ReversePlayState.PAUSED_PLAYBACK
                }

                isStopped(sessionKey) -> {
                    ReverseControlCallback.ReversePlayState.STOPPED
                }

                players[sessionKey] == null -> {
                    ReverseControlCallback.ReversePlayState.STOPPED
                }

                else -> {
                    ReverseControlCallback.ReversePlayState.PLAYING
                }
            }
        }

        override fun onPause(sessionKey: String) {
            EzLogB.debug(TAG, "IVideoReverseControlCallback onPause: called, sessionKey = $sessionKey")
            this@EasyCastManager.pause(sessionKey)
            // Remote-control actions are reported with ControlBy.Initiator and the same actions
            // through videoController with ControlBy.Receiver; in both cases the report follows
            // the action.
            ScreencastReporter.getInstance(Any()).reportPause(ControlBy.Initiator)
        }

        override fun onPlay(sessionKey: String, speed: Float) {
            EzLogB.debug(TAG, "IVideoReverseControlCallback onPlay: called, sessionKey = $sessionKey")
            this@EasyCastManager.play(sessionKey)
            ScreencastReporter.getInstance(Any()).reportPlay(ControlBy.Initiator)
        }

        override fun onStop(sessionKey: String) {
            EzLogB.debug(TAG, "IVideoReverseControlCallback onStop: called, sessionKey = $sessionKey")
            // Stop is not reported, and the player is stopped but kept for this key.
            this@EasyCastManager.stop(sessionKey)
        }
    }

    // 播放器的各个操作
    val videoController = object : CastPlayer {
        // Controls on the receiving side; seek reports with ControlBy.Receiver before moving,
        // using the same forward or backward comparison as the remote onSeek.
        override fun seekTo(sessionKey: String, position: Int) {
            EzLogB.debug(TAG, "IEzVideoController seek: called")

            // 上报控制操作
            ScreencastReporter.getInstance(Any()).adjustProgress(ControlBy.Receiver, position > this@EasyCastManager.getCurrentPosition(sessionKey))
            this@EasyCastManager.seekTo(sessionKey, position)
        }

        override fun play(sessionKey: String) {
            EzLogB.debug(TAG, "IEzVideoController play: called")
            this@EasyCastManager.play(sessionKey)

            // 上报控制操作
            ScreencastReporter.getInstance(Any()).reportPlay(ControlBy.Receiver)
        }

        override fun setPreferOption(sessionKey: String, isPreferCaton: Boolean) {
            this@EasyCastManager.setPreferOption(sessionKey, isPreferCaton)
        }

        override fun setMute(sessionKey: String, mute: Boolean) {
            this@EasyCastManager.setMute(sessionKey, mute)
        }

        override fun getCurrentPosition(sessionKey: String): Int {
            EzLogB.debug(TAG, "IEzVideoController getCurrentPosition: called")
            return this@EasyCastManager.getCurrentPosition(sessionKey)
        }

        override fun getDuration(sessionKey: String): Int {
            EzLogB.debug(TAG, "IEzVideoController getDuration: called")
            return this@EasyCastManager.getDuration(sessionKey)
        }

        override fun getPlayState(sessionKey: String): CastPlayer.PlayState {
            EzLogB.debug(TAG, "IEzVideoController getPlayState: called")
            // Same order as the remote mapping but without a no-player branch: with no player all
            // three checks are false and the result is PLAYING.
            return when {
                isPlaying(sessionKey) -> {
                    CastPlayer.PlayState.PLAYING
                }

                isPaused(sessionKey) -> {
                    CastPlayer.PlayState.PAUSED_PLAYBACK
                }

                isStopped(sessionKey) -> {
                    CastPlayer.PlayState.STOPPED
                }

                else -> {
                    CastPlayer.PlayState.PLAYING
                }
            }
        }

        override fun pause(sessionKey: String) {
            EzLogB.debug(TAG, "IEzVideoController pause: called")
            this@EasyCastManager.pause(sessionKey)
            ScreencastReporter.getInstance(Any()).reportPause(ControlBy.Receiver)
        }
    }

    enum class ServiceType { GARDALOR, INVALID }

    enum class PlaybackMode {
        LIVE,
        TT,
        MIRROR,
        SIMPLE
    }

    enum class PlayerType { LIVE, TT, MIRROR }

    /**
     * TAG labels every log line from this class, including those from the anonymous listeners;
     * create builds the manager from the Application given to the holder.
     */
    companion object FACTORY : SingletonHolder<Application, EasyCastManager>() {
        private const val TAG = "EasyCast"

        override fun create(param: Application): EasyCastManager = EasyCastManager(param)
    }

}
