package cast

/**
 * Control calls take clientMac and queries take sessionKey; both are plain String keys.
 */
interface CastPlayer {

    fun setLooping(clientMac: String, isLooping: Boolean)

    /**
     * text equals the constant's name, e.g. PLAYING.text is "PLAYING".
     */
    enum class PlayState(val text: String) {
        STOPPED("STOPPED"), PLAYING("PLAYING"), PAUSED_PLAYBACK("PAUSED_PLAYBACK")
    }

    fun seekTo(clientMac: String, pos: Int)

    fun stop(clientMac: String)

    fun setPlayWhenReady(clientMac: String, playWhenReady: Boolean)

    fun getCurrentPosition(sessionKey: String): Int

    fun getDuration(sessionKey: String): Int

    fun getPlayState(sessionKey: String): PlayState

    fun pause(clientMac: String)
}
