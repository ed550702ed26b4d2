package player

import android.view.Surface

/**
 * One playback engine behind a session key (CastPlayer for the TT engine, LiveCastPlayer for rtmp).
 */
interface Player {
    fun setMute(mute: Boolean)
    fun setPreferOption(isPreferCaton: Boolean)
    fun setVolume(volume: Float)
    fun getVolume(): Float
    fun setSurface(surface: Surface): Player
    fun start(url: String, key: String?)
    fun stop()
    fun pause()
    fun play()
    fun seekTo(msec: Int)
    fun release()
    fun getCurrentUrl(): String?
    fun getCurrentPosition(): Int
    fun getDuration(): Int
    fun isPaused(): Boolean
    fun isPlaying(): Boolean
    fun isStopped(): Boolean
    fun setListener(listener: PlayerListener): Player
}
