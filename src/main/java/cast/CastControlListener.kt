package cast

/**
 * Control callbacks; sessionKey tells which cast session they concern.
 */
interface CastControlListener {
    /**
     * Called when the muted state of a session changes.
     *
     * @param isMuted true: muted, false: not muted
     */
    fun onMutedChanged(sessionKey: String, isMuted: Boolean)

    /**
     * Called with a message for this session.
     */
    fun onSessionMessage(sessionKey: String, content: String)
}
