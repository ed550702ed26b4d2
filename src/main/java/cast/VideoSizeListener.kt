package cast

import com.cyvarel.easycast.entity.EzSessionInfo

/**
 * Reports session progress with the client info for that session.
 */
interface SessionInfoListener {

    fun onSessionProgress(
        sessionType: String,
        castType: Int,
        sessionStatus: Int,
        clientInfo: EzSessionInfo
    )
}
