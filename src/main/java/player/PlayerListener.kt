package player

/**
 * Engine events as the players raise them; each names its session by key.
 */
interface PlayerListener {
    enum class ErrorCode { ERR_TIMEOUT, ERR_COMMON, ERR_UNKNOWN }

    /** Preparing has begun. */
    fun onPrepare(sessionKey: String)

    /** The engine is prepared. */
    fun onPrepared(sessionKey: String)
    fun onBufferStart(sessionKey: String)
    fun onBufferEnd(sessionKey: String)
    fun onSarChanged(sessionKey: String, num: Int, den: Int)
    fun onSeekCompleted(sessionKey: String, position: Int)
    fun onCompletion(sessionKey: String)
    fun onError(sessionKey: String, err: ErrorCode)

    /** Download speed, as the engine reports it. */
    fun onProgress(sessionKey: String, speed: Long)
    fun onVideoSizeChanged(sessionKey: String, width: Int, height: Int)
    fun onStateChanged(sessionKey: String)

    /** Playback was started (live player only). */
    fun onStart(sessionKey: String) {}
}
