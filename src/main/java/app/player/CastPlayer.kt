/*
 * Adapts a TTVideoEngine to the Player interface for one session, forwarding engine callbacks to a
 * PlayerListener along with sessionKey. start() attaches the callback, sets the URL and key,
 * starts playback, sets the local state to PREPARE, and schedules a repeating progress poll and a
 * 30-second timeout on the main looper. Engine callbacks stop those tasks: onPrepared cancels
 * both, and buffer end or a switch to playing cancels the poll, while onBufferStart restarts it.
 * The local state follows the engine's playback-state callbacks and gates pause() and play().
 * release() removes both tasks before releasing the engine.
 */
package app.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineCallback
import com.ss.ttvideoengine.utils.Error
import logging.Logger
import player.Player
import player.PlayerListener

/**
 * sessionKey goes with every listener callback; an empty key only affects logging, where the tag
 * then stays "undefine".
 */
class CastPlayer(private val sessionKey: String, context: Context) : Player {
    private val engine: TTVideoEngine
    private val handler: Handler
    private var listener: PlayerListener? = null
    private val progressTask: Runnable
    private val timeoutTask: Runnable
    private val engineCallback: VideoEngineCallback
    private var url: String? = null
    private var buffering: Boolean = false
    /**
     * Set by start() and the playback-state callback; pause() and play() check this field rather
     * than asking the engine.
     */
    private var state: PlayerState = PlayerState.INIT
    private var logTag: String = "undefine"

    init {
        // An empty key falls back to the default log tag, so log lines still carry a suffix.
        val key = if (sessionKey.isNotEmpty()) sessionKey else null
        logTag = key ?: logTag
        engine = TTVideoEngine(context, 0)
        engine.setIntOption(7, 1)
        engine.setIntOption(670, 1)
        engine.setIntOption(331, 0)
        engine.setIntOption(320, 1)
        // The listener is still null here, so no onStateChanged is sent for INIT.
        setState(PlayerState.INIT)
        // Both tasks run on the main thread, whichever thread calls start() or the engine
        // callbacks.
        handler = Handler(Looper.getMainLooper())
        // Fires 30 s after start() unless onPrepared or release() removes it first; it only
        // reports ERR_TIMEOUT and leaves the engine running.
        timeoutTask = object : Runnable {
            override fun run() {
                log("TimeoutRunnable run: called")
                listener?.onError(sessionKey, PlayerListener.ErrorCode.ERR_TIMEOUT)
            }
        }
        // Reports the engine's long option 63 every second until removed
        progressTask = object : Runnable {
            override fun run() {
                val progress = engine.getLongOption(63)
                listener?.onProgress(sessionKey, progress)
                // Reposting itself keeps the poll alive until a removeCallbacks call clears it.
                handler.postDelayed(this, (1 * 1000).toLong())
            }
        }
        engineCallback = object : VideoEngineCallback {
            override fun onBufferEnd(code: Int) {
                log("VideoEngineCallback onBufferEnd: called, code = $code")
                setBuffering(false)
                handler.removeCallbacks(progressTask)
                listener?.onBufferEnd(sessionKey)
            }

            override fun onBufferStart(reason: Int, afterFirstFrame: Int, action: Int) {
                log(
                    "VideoEngineCallback onBufferStart: called, " +
                            "reason = " + reason + ", " +
                            "afterFirstFrame = " + afterFirstFrame + ", " +
                            "action = " + action
                )
                setBuffering(true)
                // If start() already posted the task, this adds a second chain; removeCallbacks
                // clears every pending copy at once.
                handler.post(progressTask)
                listener?.onBufferStart(sessionKey)
            }

            override fun onVideoSizeChanged(engine: TTVideoEngine, width: Int, height: Int) {
                log(
                    "VideoEngineCallback onVideoSizeChanged: called, " +
                            "width/height = $width/$height"
                )
                // Reads the size back from the engine rather than using the callback's width and
                // height arguments.
                listener?.onVideoSizeChanged(sessionKey, engine.getVideoWidth(), engine.getVideoHeight())
            }

            override fun onSARChanged(num: Int, den: Int) {
                log("onSARChanged: called, num = $num, den = $den")
                listener?.onSarChanged(sessionKey, num, den)
            }

            override fun onPlaybackStateChanged(engine: TTVideoEngine, state: Int) {
                super.onPlaybackStateChanged(engine, state)
                when (state) {
                    TTVideoEngine.PLAYBACK_STATE_STOPPED -> {
                        log("onPlaybackStateChanged: called, playbackState = PLAYBACK_STATE_STOPPED")
                        setState(PlayerState.STOP)
                    }
                    TTVideoEngine.PLAYBACK_STATE_PLAYING -> {
                        log("onPlaybackStateChanged: called, playbackState = PLAYBACK_STATE_PLAYING")
                        setState(PlayerState.PLAY)
                        // Reaching PLAYING while the flag is still set counts as the end of
                        // buffering, so the listener gets onBufferEnd even without an engine
                        // onBufferEnd.
                        if (isBuffering()) {
                            setBuffering(false)
                            handler.removeCallbacks(progressTask)
                            listener?.onBufferEnd(sessionKey)
                        }
                    }
                    TTVideoEngine.PLAYBACK_STATE_PAUSED -> {
                        log("onPlaybackStateChanged: called, playbackState = PLAYBACK_STATE_PAUSED")
                        setState(PlayerState.PAUSE)
                    }
                    TTVideoEngine.PLAYBACK_STATE_ERROR -> {
                        log("onPlaybackStateChanged: called, playbackState = PLAYBACK_STATE_ERROR")
                        setState(PlayerState.ERROR)
                    }
                    else -> log("onPlaybackStateChanged: called, playbackState = INVALID")
                }
            }

            override fun onPrepare(engine: TTVideoEngine) {
                log("onPrepare: called")
                listener?.onPrepare(sessionKey)
            }

            override fun onError(error: Error) {
                log("onError: called, error = ${error}")
                // Only code -10000 is reported as ERR_TIMEOUT; every other code becomes
                // ERR_COMMON.
                if (error.code == -10000) {
                    listener?.let { it.onError(sessionKey, PlayerListener.ErrorCode.ERR_TIMEOUT) }
                } else {
                    listener?.let { it.onError(sessionKey, PlayerListener.ErrorCode.ERR_COMMON) }
                }
            }

            override fun onPrepared(engine: TTVideoEngine) {
                log("onPrepared: called")
                // Cancelling both tasks here means the timeout fires only if preparation takes
                // longer than 30 s.
                handler.removeCallbacks(timeoutTask)
                handler.removeCallbacks(progressTask)
                listener?.onPrepared(sessionKey)
            }

            override fun onCompletion(engine: TTVideoEngine) {
                log("onCompletion: called")
                listener?.onCompletion(sessionKey)
            }
        }
    }

    private fun setBuffering(value: Boolean) {
        buffering = value
    }

    private fun isBuffering(): Boolean {
        return buffering
    }

    /**
     * Reports the position after the seek regardless of success, then calls play(), which resumes
     * only from PAUSE with a known duration.
     */
    private fun onSeekCompleted(success: Boolean) {
        listener?.onSeekCompleted(
            sessionKey,
            engine.getCurrentPlaybackTime()
        )
        if (!isPlaying()) {
            Logger.log(TAG, "TTCastPlayer.invoke: branch=then; action=external_effect")
            play()
        }
    }

    override fun setMute(mute: Boolean) {
        log("setMute: called, mute = $mute")
        engine.setIsMute(mute)
    }

    override fun isPaused(): Boolean {
        // ERROR counts as paused, so callers see a failed engine as paused rather than stopped.
        val value = engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_PAUSED ||
                engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_ERROR
        log("isPaused: called, return $value")
        return value
    }

    override fun start(url: String, key: String?) {
        log("start: called, url = $url, key = $key")
        // An empty URL makes the call a no-op: the stored URL, state and tasks stay unchanged.
        if (url.isNotEmpty()) {
            this.url = url
            Logger.log(TAG, "TTCastPlayer.start: branch=then; action=external_effect_group_6")
            engine.setVideoEngineCallback(engineCallback)
            engine.setDirectURL(this.url)
            engine.setDecryptionKey(key)
            // A session that is already playing is stopped first, so play() starts the new URL.
            if (engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
                Logger.log(TAG, "TTCastPlayer.start: branch=then; action=external_effect")
                engine.stop()
            }
            engine.play()
            // PREPARE lasts until the engine reports PLAYING; isPlaying() treats it as playing
            // meanwhile.
            setState(PlayerState.PREPARE)
            handler.post(progressTask)
            handler.postDelayed(timeoutTask, 30000L)
        }
    }

    override fun setListener(listener: PlayerListener): Player {
        this.listener = listener
        return this
    }

    override fun seekTo(msec: Int) {
        log("seekTo: called, msec = $msec")
        // Seeking is skipped while the duration is not yet positive, typically before preparation.
        if (hasDuration()) {
            Logger.log(TAG, "TTCastPlayer.seekTo: branch=then; action=external_effect")
            engine.seekTo(msec) { success -> onSeekCompleted(success) }
        }
    }

    override fun getCurrentUrl(): String? {
        log("getCurrentUrl: called, return $url")
        return url
    }

    override fun isStopped(): Boolean {
        val value = engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_STOPPED
        log("isStopped: called, return $value")
        return value
    }

    override fun getCurrentPosition(): Int {
        return engine.getCurrentPlaybackTime()
    }

    override fun getDuration(): Int {
        val value = engine.getDuration()
        log("getDuration: called, return $value")
        return value
    }

    override fun getVolume(): Float {
        val volume = engine.getVolume()
        log("getVolume: called, return $volume")
        // Normalises to 0..1, e.g. volume 7 with maximum 14 returns 0.5; the log shows the raw 7.
        return volume / engine.getMaxVolume()
    }

    override fun setPreferOption(isPreferCaton: Boolean) {

    }

    override fun isPlaying(): Boolean {
        // True during PREPARE too, so onSeekCompleted does not call play() while a start is
        // pending.
        val value = isInState(PlayerState.PREPARE) || engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_PLAYING
        log("isPlaying: called, return $value")
        return value
    }

    override fun pause() {
        log("pause: called")
        // Pausing is allowed only from PLAY; calls in any other state do nothing.
        if (hasDuration() && isInState(PlayerState.PLAY)) {
            Logger.log(TAG, "TTCastPlayer.pause: branch=then; action=external_effect")
            engine.pause()
        }
    }

    override fun play() {
        log("play: called")
        // Resuming is allowed only from PAUSE, so it does not restart a stopped or failed session.
        if (hasDuration() && isInState(PlayerState.PAUSE)) {
            Logger.log(TAG, "TTCastPlayer.play: branch=then; action=external_effect")
            engine.start()
        }
    }

    override fun release() {
        log("release: called")
        // The tasks are removed first so neither runs against a released engine.
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(progressTask)
        engine.release()
    }

    override fun setSurface(surface: Surface): Player {
        engine.setSurface(surface)
        return this
    }

    override fun setVolume(volume: Float) {
        log("setVolume: called, volume = $volume")
        // Inverse of getVolume: 0.5 with maximum 14 becomes 7, applied to both channels.
        val fixedVolume = volume * engine.getMaxVolume()
        engine.setVolume(fixedVolume, fixedVolume)
    }

    override fun stop() {
        log("stop: called")
        engine.stop()
    }

    private fun hasDuration(): Boolean {
        // The duration is 0 until the engine knows it, which blocks seeking, pausing and resuming.
        return engine.getDuration() > 0
    }

    private fun isInState(state: PlayerState): Boolean {
        return this.state == state
    }

    private fun log(message: String) {
        Logger.log(
            TAG + "-" + logTag,
            "Player state = $state, $message"
        )
    }

    /**
     * The listener gets only the key and must read the new state through the query methods.
     */
    private fun setState(state: PlayerState) {
        this.state = state
        listener?.onStateChanged(sessionKey)
    }

    companion object {
        private const val TAG: String = "TTCastPlayer"
    }
}
