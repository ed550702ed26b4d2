/*
 * Closed set of playback events, each tagged with the session key so a handler can match it to a
 * session; only PlayEvent and SizeChangedEvent also carry EzSessionInfo, and the rest add at most
 * a size, speed, play state, position or error code.
 */
package app.tracker

import cast.CastPlayer
import cast.CastStatusListener
import com.cyvarel.easycast.entity.EzSessionInfo

sealed class PlayerEvent {
    class PrepareEvent(val sessionKey: String) : PlayerEvent()
    class PlayEvent(val sessionKey: String,val ezSessionInfo: EzSessionInfo) : PlayerEvent()
    class SizeChangedEvent(val sessionKey: String, val ezSessionInfo:EzSessionInfo, val width: Int, val height: Int) : PlayerEvent()
    class BufferStartEvent(val sessionKey: String) : PlayerEvent()
    class BufferEndEvent(val sessionKey: String) : PlayerEvent()
    class ProgressEvent(val sessionKey: String,val speed:Long) : PlayerEvent()
    class PlayStateEvent(val sessionKey: String,val playState:CastPlayer.PlayState) : PlayerEvent()
    class SeekEvent(val sessionKey: String,val position:Int) :PlayerEvent()
    class CompleteEvent(val sessionKey: String) :PlayerEvent()
    class ErrorEvent(val sessionKey: String,val err:CastStatusListener.CastErrorCode) :PlayerEvent()
}
