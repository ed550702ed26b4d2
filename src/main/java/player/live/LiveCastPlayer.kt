/*
 * Adapts a VideoLiveManager live-stream engine to the Player interface, with a session key passed
 * to every listener event. Engine callbacks arrive through an ILiveListener and are reposted to
 * the main looper before they reach the PlayerListener. start, by contrast, reports onStart
 * directly on the caller's thread. start also schedules a 30-second timeout on the main handler.
 * onPrepared cancels that timeout, and stop and release remove it too, so ERR_TIMEOUT is only
 * reported if preparation never arrives. Volume is exchanged with callers as a fraction of the
 * engine's maximum.
 */
package player.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import player.Player
import player.PlayerListener
import com.ss.videoarch.liveplayer.ILiveListener
import com.ss.videoarch.liveplayer.INetworkClient
import com.ss.videoarch.liveplayer.VideoLiveManager
import com.ss.videoarch.liveplayer.log.LiveError
import com.ss.videoarch.liveplayer.model.LiveURL
import java.nio.ByteBuffer
import org.json.JSONObject
import logging.Logger

class LiveCastPlayer constructor(private val sessionKey: String, context: Context) : Player {
    /**
     * Used only as the log tag suffix. It keeps this fallback when the session key is empty, while
     * getSessionKey still returns the empty key.
     */
    private var sessionTag = "undefine"
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so removeCallbacks in start, stop, release and onPrepared cancels the
     * exact runnable that postDelayed scheduled.
     */
    private val timeoutRunnable = TimeoutRunnable()

    init {
        if (sessionKey.isNotEmpty()) {
            sessionTag = sessionKey
        }
    }

    /**
     * Stays null until setListener, and events that arrive before then are dropped.
     */
    private var callback: PlayerListener? = null
    private var currentUrl: String? = null
    /**
     * Built during construction, so the options set here and in the later init block are in place
     * before any start call.
     */
    private val liveManager: VideoLiveManager = VideoLiveManager.newBuilder(context)
        .setRetryTimeout(10)
        .setProjectKey("")
        .setNetworkClient(object : INetworkClient {
            // Every request method in this client only logs its arguments and returns a Result
            // built with no fields set; none of them performs network I/O.
            override fun doPost(url: String?, httpBody: String?): INetworkClient.Result {
                log("doRequest: url = $url, httpBody = $httpBody")
                return INetworkClient.Result.newBuilder().build()
            }

            override fun doRequest(url: String?, host: String?): INetworkClient.Result {
                log("doRequest: url = $url, host = $host")
                return INetworkClient.Result.newBuilder().build()
            }

            override fun get(
                url: String?,
                headers: MutableMap<String, String>?,
                extraInfo: Any?
            ): INetworkClient.Result? {
                log("get: url = $url, headers = $headers, extraInfo = $extraInfo")
                return INetworkClient.Result.newBuilder().build()
            }

            override fun getWithoutCommonParameters(
                url: String?,
                headers: MutableMap<String, String>?,
                extraInfo: Any?
            ): INetworkClient.Result? {
                log("getWithoutCommonParameters: url = $url, headers = $headers, extraInfo = $extraInfo")
                return INetworkClient.Result.newBuilder().build()
            }

            override fun post(
                url: String?,
                headers: MutableMap<String, String>?,
                mediaType: String?,
                body: ByteArray?,
                extraInfo: Any?
            ): INetworkClient.Result? {
                log("post: url = $url, headers = $headers, mediaType = $mediaType, body = $body, extraInfo = $extraInfo")
                return INetworkClient.Result.newBuilder().build()
            }

            override fun postWithoutCommonParameters(
                url: String?,
                headers: MutableMap<String, String>?,
                mediaType: String?,
                body: ByteArray?,
                extraInfo: Any?
            ): INetworkClient.Result? {
                log("postWithoutCommonParameters: url = $url, headers = $headers, mediaType = $mediaType, body = $body, extraInfo = $extraInfo")
                return INetworkClient.Result.newBuilder().build()
            }
        })
        .setListener(object : ILiveListener {
            override fun onPrepared() {
                log("ILiveListener: onPrepared called")
                // Posting runs the cancel on the main thread, where the timeout itself runs. If
                // the timeout has already fired, removeCallbacks does nothing and onPrepared still
                // follows the earlier ERR_TIMEOUT.
                mainHandler.post {
                    mainHandler.removeCallbacks(timeoutRunnable)
                    callback?.onPrepared(getSessionKey())
                }
                // Runs on the listener's thread rather than inside the post, and switches the
                // engine to the true branch of setPreferOption once the stream is prepared.
                setPreferOption(true)
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
                log("ILiveListener: onVideoSizeChanged called")
                mainHandler.post { callback?.onVideoSizeChanged(getSessionKey(), width, height) }
            }

            override fun onCompletion() {
                log("ILiveListener: onCompletion called")
                mainHandler.post { callback?.onCompletion(getSessionKey()) }
            }

            override fun onStallStart() {
                log("ILiveListener: onStallStart called")
            }

            override fun onStallEnd() {
                log("ILiveListener: onStallEnd called")
            }

            // The LiveError is not inspected, so every engine error reaches the callback as
            // ERR_UNKNOWN.
            override fun onError(error: LiveError?) {
                log("ILiveListener: onError called")
                mainHandler.post {
                    callback?.onError(
                        getSessionKey(),
                        PlayerListener.ErrorCode.ERR_UNKNOWN
                    )
                }
            }

            override fun onFirstFrame(firstFrame: Boolean) {
                log("ILiveListener: onFirstFrame called")
            }

            override fun onAudioRenderStall(reason: Int) {
                log("ILiveListener: onAudioRenderStall called")
            }

            override fun onVideoRenderStall(reason: Int) {
                log("ILiveListener: onVideoRenderStall called")
            }

            override fun onMonitorLog(event: JSONObject?, tag: String?) {
                log("ILiveListener: onMonitorLog called, tag = $tag, event = $event")
            }

            override fun onCacheFileCompletion() {
                log("ILiveListener: onCacheFileCompletion called")
            }

            override fun onResolutionDegrade(reason: String?) {
                log("ILiveListener: onResolutionDegrade called")
            }

            override fun onBinarySeiUpdate(buffer: ByteBuffer?) {
                log("ILiveListener: onBinarySeiUpdate called")
            }

            override fun onSeiUpdate(key: String?) {
                log("ILiveListener: onSeiUpdate called")
            }

            override fun onAbrSwitch(resolution: String?, reason: Int) {
            }

            override fun onHeadPoseUpdate(
                x: Float,
                y: Float,
                z: Float,
                rotationX: Float,
                rotationY: Float,
                rotationZ: Float,
                rotationW: Float
            ) {
            }

            override fun onNetworkQualityChanged(quality: Int, info: String?) {
            }

            override fun onReportALog(level: Int, message: String?) {
            }

            override fun onResponseSmoothSwitch(success: Boolean, code: Int) {
            }

            override fun onSeiUpdate(sei: JSONObject?) {
            }

            override fun onTextureRenderDrawFrame(surface: Surface?) {
            }

        })
        .setForceHttpDns(false)
        .setForceMelveRenHttpDns(false)
        .setPlayerType(1) // system player
        .build()

    /**
     * This block must come after liveManager, because Kotlin runs property initialisers and init
     * blocks in declaration order.
     */
    init {
        liveManager.setIntOption(18, 0)
        liveManager.setFloatOption(19, 1.2f)
        liveManager.setFloatOption(20, 0.8f)
    }


    private fun log(content: String) {
        // Every message, including routine call traces, is written at error level under a
        // per-session tag.
        Logger.e("LiveCastPlayer-$sessionTag", content)
    }


    override fun setVolume(volume: Float) {
        // Maps a fraction onto the engine's scale. With volume 0.5 the engine gets half of
        // maxVolume, and getVolume divides by maxVolume to return the same 0.5.
        liveManager.setVolume(liveManager.maxVolume * volume)
    }


    override fun getVolume(): Float {
        log("getVolume: called")
        return (liveManager.volume / liveManager.maxVolume).toFloat()
    }

    /**
     * Only ever posted through mainHandler, so run and its onError call happen on the main thread,
     * outside the engine's listener.
     */
    private inner class TimeoutRunnable : Runnable {
        override fun run() {
            log("TimeoutRunnable run: called")
            callback?.onError(getSessionKey(), PlayerListener.ErrorCode.ERR_TIMEOUT)
        }
    }

    override fun start(url: String, extra: String?) {
        log("start: called, url = $url")
        currentUrl = url
        // Only one URL is supplied, with the other two LiveURL arguments left null.
        val urls = arrayOf(LiveURL(url, null, null))
        liveManager.setPlayURLs(urls)
        liveManager.play()
        // Reports a timeout unless the stream gets prepared first; an earlier start's timeout is
        // replaced.
        mainHandler.removeCallbacks(timeoutRunnable)
        // 30 * 1000 ms gives onPrepared a 30-second window before TimeoutRunnable reports
        // ERR_TIMEOUT.
        mainHandler.postDelayed(timeoutRunnable, 30 * 1000)
        // Called synchronously on the caller's thread, unlike the engine events, which are posted.
        // It uses sessionKey directly, the same value getSessionKey returns.
        callback?.onStart(sessionKey)
    }

    override fun stop() {
        log("stop: called")
        // Cancelling first keeps a pending timeout from reporting ERR_TIMEOUT after the caller has
        // stopped the stream.
        mainHandler.removeCallbacks(timeoutRunnable)
        liveManager.stop()
    }

    override fun pause() {
    }

    override fun play() {
    }

    override fun isPaused(): Boolean {
        log("isPaused: called")
        return liveManager.getLivePlayerState() === VideoLiveManager.LivePlayerState.PAUSED
    }

    override fun isStopped(): Boolean {
        log("isStopped: called")
        return liveManager.getLivePlayerState() === VideoLiveManager.LivePlayerState.STOPPED
    }

    override fun isPlaying(): Boolean {
        log("isPlaying: called")
        return liveManager.isPlaying()
    }

    override fun seekTo(position: Int) {
    }

    override fun getCurrentPosition(): Int {
        return 0
    }

    override fun getDuration(): Int {
        return 0
    }

    override fun getCurrentUrl(): String? {
        log("getCurrentUrl: called")
        return currentUrl
    }

    override fun setSurface(surface: Surface): Player {
        log("setSurface: called")
        liveManager.setSurface(surface)
        return this
    }

    override fun release() {
        log("release: called")
        // Removing the timeout here keeps it from calling into the listener after the engine has
        // been released.
        mainHandler.removeCallbacks(timeoutRunnable)
        liveManager.release()
    }

    override fun setListener(callback: PlayerListener): Player {
        log("setIVideoCallback: called")
        this.callback = callback
        return this
    }

    override fun setMute(isMute: Boolean) {
        log("setMute: called, mute = $isMute")
        liveManager.setMute(isMute)
    }

    fun getSessionKey(): String {
        return sessionKey
    }

    /**
     * true sets 750 and 1250, and false sets 250 and 750, so in both branches option 83 is 500
     * above option 84. onPrepared always passes true.
     */
    override fun setPreferOption(isPreferCaton: Boolean) {
        log("setPreferOption: called, isPreferCaton = $isPreferCaton")
        if (isPreferCaton) {
            liveManager.setIntOption(84, 750)
            liveManager.setIntOption(83, 1250)
        } else {
            liveManager.setIntOption(84, 250)
            liveManager.setIntOption(83, 750)
        }
    }

    companion object
}
