package cast

import com.cyvarel.easycast.entity.EzSessionInfo

/**
 * Reports a new video size of a session, with the info of that session.
 */
interface VideoSizeListener {

    fun onVideoSizeChanged(
        sessionKey: String,
        width: Int,
        height: Int,
        session: EzSessionInfo
    )
}
