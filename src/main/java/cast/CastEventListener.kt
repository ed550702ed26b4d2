package cast

import com.cyvarel.easycast.entity.EzSessionInfo

/**
 * 多屏各种session的状态监听。
 */
interface CastEventListener {

    /**
     * Same constants as CastStatusListener.CastErrorCode, but a separate type.
     */
    enum class ErrorType {
        ERR_TIMEOUT, ERR_COMMON, ERR_UNKNOWN
    }

    enum class MimeError {
        CASE_UNSUPPORTED_MIME
    }

    fun onSessionConnected(sessionKey: String, type: EzSessionInfo)

    fun onSessionDisconnected(sessionKey: String, type: EzSessionInfo)

    fun onSessionPrepared(sessionKey: String, type: EzSessionInfo)

    fun onSessionError(sessionKey: String, type: EzSessionInfo, error: ErrorType)

    fun onSessionCompleted(sessionKey: String, type: EzSessionInfo)

    /**
     * Takes no session key, so it can't name the affected session.
     */
    fun onUnsupportedMime(error: MimeError)
}
