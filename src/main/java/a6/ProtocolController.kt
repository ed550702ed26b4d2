package a6

import android.widget.FrameLayout

/** Session control handed to the UI inside SessionInfo; implemented by GardaLorManager. */
interface ProtocolController {
    /** Loads the mirror of the session into the container. */
    fun startMirror(sessionKey: String, surfaceView: FrameLayout)

    /** Stops the client in the SDK and drops the session. */
    fun disconnect(sessionKey: String)

    /** Drops the session only. */
    fun grab(sessionKey: String)
}

/** Mirror control handed to the UI inside SessionInfo; implemented by GardaLorManager. */
interface MirrorController {
    fun muteMirror(sessionKey: String, isMuted: Boolean)

    /** Sends a message to the sender of the session. */
    fun sendMessage(sessionKey: String, message: String)
}
