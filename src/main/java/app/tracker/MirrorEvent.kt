package app.tracker

import com.cyvarel.easycast.entity.EzSessionInfo

/**
 * The class is sealed, so a when over MirrorEvent is exhaustive without an else branch.
 */
sealed class MirrorEvent {

    /**
     * Carries the width and height that onVideoSizeChanged reports for one session.
     */
    class MirrorSessionSize(
        val sessionKey: String,
        val width: Int,
        val height: Int,
        val ezSessionInfo: EzSessionInfo,
    ) : MirrorEvent()

}
