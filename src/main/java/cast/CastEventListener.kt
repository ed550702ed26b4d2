/*
 * Callbacks for session state changes, each keyed by sessionKey and carrying the session info,
 * plus one report for unsupported media types.
 */
package cast

import com.cyvarel.easycast.entity.EzSessionInfo

/**
 * 多屏各种session的状态监听。
 */
interface CastEventListener {

    enum class ErrorType {
        ERR_TIMEOUT, ERR_COMMON, ERR_UNKNOWN
    }

    enum class MimeError {
        CASE_UNSUPPORTED_MIME
    }

    fun onSessionUpdated(sessionKey: String, session: EzSessionInfo)

    fun onSessionCast(sessionKey: String, session: EzSessionInfo)

    fun onSessionPrepared(sessionKey: String, session: EzSessionInfo)

    fun onSessionError(sessionKey: String, session: EzSessionInfo, error: ErrorType)

    fun onSessionCompleted(sessionKey: String, session: EzSessionInfo)

    /**
     * Carries no sessionKey, so it cannot name the session concerned.
     */
    fun onUnsupportedMime(error: MimeError)
}
