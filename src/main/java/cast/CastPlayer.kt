package cast

/**
 * Playback control of the cast sessions; every call names its session by sessionKey.
 */
interface CastPlayer {

    fun setMute(sessionKey: String, mute: Boolean)

    /**
     * text equals the constant's name, e.g. PLAYING.text is "PLAYING".
     */
    enum class PlayState(val text: String) {
        STOPPED("STOPPED"), PLAYING("PLAYING"), PAUSED_PLAYBACK("PAUSED_PLAYBACK")
    }

    fun seekTo(sessionKey: String, pos: Int)

    fun play(sessionKey: String)

    fun setPreferOption(sessionKey: String, isPreferCaton: Boolean)

    fun getCurrentPosition(sessionKey: String): Int

    fun getDuration(sessionKey: String): Int

    fun getPlayState(sessionKey: String): PlayState

    fun pause(sessionKey: String)
}
