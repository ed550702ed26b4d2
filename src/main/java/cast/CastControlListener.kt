package cast

/**
 * Mirror control of the cast sessions; sessionKey tells which session a call concerns.
 */
interface CastControlListener {
    /**
     * Mutes or unmutes the mirror of a session.
     *
     * @param isMuted true: muted, false: not muted
     */
    fun muteMirror(sessionKey: String, isMuted: Boolean)

    /**
     * Sends a message to the sender of this session.
     */
    fun sendMessage(sessionKey: String, content: String)
}
