/*
 * Contract between a controller view and the playback side: the view reports mode, mute, seek and
 * aspect-ratio changes through it, reads position, duration and play state, and can pause or play.
 */
package app.cast.controller

import app.cast.controller.BaseControllerView.AspectRatio
import app.cast.controller.BaseControllerView.TransitionMode
import cast.CastPlayer

interface ControllerCallback {
    fun onModeChanged(from: TransitionMode?, to: TransitionMode)
    fun onVideoMuteChanged(muted: Boolean)
    fun onMirrorMuteChanged(muted: Boolean)
    fun onSeekTo(seekMs: Int)
    fun onRatioPreview(from: AspectRatio?, to: AspectRatio)
    fun onRatioChanged(from: AspectRatio?, to: AspectRatio)

    fun getCurrentPosition(): Int
    fun getDuration(): Int
    fun getPlayState(): CastPlayer.PlayState

    fun pause()
    fun play()
}
