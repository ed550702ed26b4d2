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
     * 连接成功
     */
    fun onConnected(sessionKey: String)

    /**
     * 连接断开
     */
    fun onDisconnected(sessionKey: String)

    /**
     * 准备完成
     */
    fun onPrepared(sessionKey: String)

    /**
     * 播放结束
     */
    fun onCompleted(sessionKey: String)

    /**
     * 处理投屏运行时的进度
     *
     * @param time  当前进度
     */
    fun onProgress(sessionKey: String, time: Long)

    /**
     * 屏端返回当前session的详细信息。
     */
    fun onSessionInfo(sessionKey: String, type: EzSessionInfo)

    /**
     * Playing status information for current session.
     */
    fun onSessionStatus(sessionKey: String, type: EzSessionInfo, status: Int, code: Int)

    /**
     * 当前session发生错误码。
     */
    fun onErrorCode(sessionKey: String, errType: CastErrorCode)

    /**
     * 设置音量
     */
    fun setVolume(sessionKey: String, volume: Int)
}
