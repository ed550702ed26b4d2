/*
 * Closed set of cast events, so a `when` over CastEvent can be exhaustive; the five session events
 * carry the session key and EzSessionInfo, and FailureEvent also adds an ErrorType.
 */
package app.tracker

import cast.CastEventListener
import com.cyvarel.easycast.entity.EzSessionInfo

sealed class CastEvent {
    /**
     * Only this event carries no session key, just the MimeError.
     */
    class CaseEvent(val caseType: CastEventListener.MimeError) : CastEvent()
    class SessionStartEvent(val sessionKey: String,val ezSessionInfo: EzSessionInfo) : CastEvent()
    class ReceiveEvent(val sessionKey: String, val ezSessionInfo: EzSessionInfo) : CastEvent()
    class SessionUpdateEvent(val sessionKey: String, val ezSessionInfo: EzSessionInfo) : CastEvent()
    class SessionFinishedEvent(val sessionKey: String,val ezSessionInfo: EzSessionInfo) : CastEvent()
    class FailureEvent(val sessionKey: String, val ezSessionInfo: EzSessionInfo,val error: CastEventListener.ErrorType) : CastEvent()
}
