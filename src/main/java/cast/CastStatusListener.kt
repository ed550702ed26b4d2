package cast

import com.cyvarel.easycast.entity.EzSessionInfo

/**
 * Status callbacks; each one names its session by sessionKey.
 */
interface CastStatusListener {

    /**
     * Same constants as CastEventListener.ErrorType, but the two types can't be used in place of
     * each other.
     */
    enum class CastErrorCode {
        ERR_TIMEOUT, ERR_COMMON, ERR_UNKNOWN
    }

    /**
     * Called when the play state changes.
     */
    fun onPlayStateChanged(sessionKey: String, state: CastPlayer.PlayState)

    /**
     * Buffering has ended.
     */
    fun onBufferEnd(sessionKey: String)

    /**
     * Buffering has begun.
     */
    fun onBufferStart(sessionKey: String)

    /**
     * Preparing has begun.
     */
    fun onPrepare(sessionKey: String)

    /**
     * 播放结束
     */
    fun onCompleted(sessionKey: String)

    /**
     * Download speed, as the player reports it.
     *
     * @param speed  current download speed
     */
    fun onDownloadSpeedChanged(sessionKey: String, speed: Long)

    /**
     * The player is prepared; carries the info of the session.
     */
    fun onPrepared(sessionKey: String, session: EzSessionInfo)

    /**
     * The video size of the session changed.
     */
    fun onVideoSizeChanged(sessionKey: String, session: EzSessionInfo, width: Int, height: Int)

    /**
     * 当前session发生错误码。
     */
    fun onErrorCode(sessionKey: String, errType: CastErrorCode)

    /**
     * A seek completed; position is where playback now stands.
     */
    fun onSeekCompleted(sessionKey: String, position: Int)
}
