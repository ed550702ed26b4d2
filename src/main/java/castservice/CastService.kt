package castservice

import com.cyvarel.icast.entity.ServerInfo
import com.cyvarel.icast.entity.SessionInfo

/**
 * One cast protocol service (GardaLorManager). EasyCastManager wires every callback before
 * startService, so events raised once the service runs reach it.
 */
interface CastService {
    fun setCastServiceCallback(callback: CastServiceCallback)

    fun setProtocolCallback(callback: ProtocolCallback)

    fun setVideoSizeChangeListener(mirrorCallback: VideoSizeChangeListener)

    fun setReverseControlCallback(callback: ReverseControlCallback)

    fun startService(name: String, deviceId: String)

    fun stopService()
}

/** Service lifecycle, keyed by the SDK's service id. */
interface CastServiceCallback {
    fun onStart(serviceId: Int, serverInfo: ServerInfo)

    fun onStop(serviceId: Int)

    fun onError(serviceId: Int, type: Int, message: String?)
}

/** Session events of the cast protocol, keyed by session key. */
interface ProtocolCallback {
    /** TYPE_START of a supported cast: a new (or reused) session. */
    fun onStart(sessionKey: String, sessionInfo: SessionInfo)

    /** TYPE_CAST: the url or mirror to load. */
    fun onLoad(sessionKey: String, sessionInfo: SessionInfo)

    /** TYPE_STOP with stop reason 1: the sender finished the session. */
    fun onFinish(sessionKey: String, sessionInfo: SessionInfo)

    /** TYPE_STOP with any other reason: -1 timeout, -2 common error, -3 unknown. */
    fun onStop(sessionKey: String, sessionInfo: SessionInfo, code: Int)

    /** A case without a session; 1 is an unsupported mime type. */
    fun onError(case: Int)

    /** A message from the sender for this session. */
    fun onMessage(sessionKey: String, sessionInfo: SessionInfo)
}

/** Mirror size changes reported by the protocol. */
interface VideoSizeChangeListener {
    fun onVideoSizeChanged(sessionKey: String, width: Int, height: Int)
}

/** Reverse control from the sender, answered by the player of the session. */
interface ReverseControlCallback {
    enum class ReversePlayState { PLAYING, PAUSED_PLAYBACK, STOPPED }

    fun getPlayState(sessionKey: String): ReversePlayState

    fun onPlay(sessionKey: String, speed: Float)

    fun onPause(sessionKey: String)

    fun onStop(sessionKey: String)

    fun getDuration(sessionKey: String): Int

    fun getCurrentPosition(sessionKey: String): Int

    fun onSeek(sessionKey: String, position: Long)

    /** Volume in percent, 0..100. */
    fun getVolume(sessionKey: String): Int

    /** Volume in percent, 0..100. */
    fun onVolume(sessionKey: String, volume: Int)
}
