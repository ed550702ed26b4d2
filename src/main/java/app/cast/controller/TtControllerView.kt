/*
 * Implements a remote-driven playback overlay with a seek bar counted in whole seconds, a
 * position/duration label, a play/pause icon and a seek-preview box. While the overlay is visible,
 * it polls controllerCallback every 500 ms. Left and right key-downs stop polling and move only
 * the bar. Each key-up restarts a long-press-timeout delay, and only when that delay elapses is
 * onSeekTo sent, after which polling and auto-hide resume. initSeekBar must run first, because
 * only it records the duration that clamps seek targets.
 */
package app.cast.controller

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import app.binding.TtControllerBinding
import cast.CastPlayer
import com.cyvarel.cast.R
import logging.Logger

class TTControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseControllerView(context, attrs) {

    companion object {
        private const val TAG = "TTControllerView"
    }

    /**
     * Both values are in milliseconds. currentDuration is set only by initSeekBar, and while it is
     * 0, seekTo clamps every target to 0.
     */
    private var seekStepMs = 10 * 1000
    private var currentDuration = 0

    private val binding = TtControllerBinding.inflate(LayoutInflater.from(context), this, true)

    override fun hide() {
        super.hide()
        binding.clSeekDuration.visibility = View.GONE
        visibility = View.GONE
    }

    override fun show() {
        super.show()
        visibility = VISIBLE
        requestFocus()
        requestFocusFromTouch()
    }

    @SuppressLint("SetTextI18n")
    fun initSeekBar() {
        // Does nothing when there is no callback. The bar counts seconds, so a 125500 ms duration
        // gives max 125. The listener multiplies progress back to milliseconds to fill the
        // seek-preview texts.
        controllerCallback?.run {
            currentDuration = getDuration()
            binding.seekBar.max = currentDuration / 1000
            val pos: Int = getCurrentPosition()
            binding.seekBar.progress = pos / 1000
            binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    binding.tvSeekPosition.text = TimeFormatter.formatTimeWithDuration(progress * 1000, currentDuration)

                    binding.tvSeekDuration.text =
                        TimeFormatter.formatTime(currentDuration)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
            binding.tvDuration.text = context.getString(
                R.string.divider,
                TimeFormatter.formatTimeWithDuration(pos, currentDuration),
                TimeFormatter.formatTime(currentDuration)
            )
        }
    }

    override fun setMediaTitle(title: String?){
        binding.tvMediaTitle.text = title
    }

    /**
     * Runs after the seek is sent: it restores the thin bar, restarts auto-hide and restarts
     * polling.
     */
    fun endSeek() {
        setSeekingUi(false)
        scheduleAutoHide()
        updateProgress()
    }

    /**
     * Polling stops so updateProgress cannot overwrite the bar position being moved. Auto-hide is
     * cancelled so the overlay stays up.
     */
    fun beginSeek() {
        setSeekingUi(true)
        stopProgressUpdates()
        cancelAutoHide()
    }

    /**
     * Only the playing and paused states are toggled; every other state is ignored.
     */
    fun togglePlayPause() {
        controllerCallback?.run {
            when (getPlayState()) {
                CastPlayer.PlayState.PAUSED_PLAYBACK -> {
                    play()
                }

                CastPlayer.PlayState.PLAYING -> {
                    pause()
                }

                else -> Unit
            }
        }
    }

    /**
     * Converts the bar's seconds back to milliseconds for onSeekTo, then leaves seek mode.
     */
    private val seekRunnable = Runnable {
        controllerCallback?.onSeekTo(binding.seekBar.progress * 1000)
        endSeek()
    }

    private val progressRunnable = Runnable {
        updateProgress()
    }

    fun stopProgressUpdates() {
        removeCallbacks(progressRunnable)
    }

    /**
     * Starts from whole seconds on the bar, then seekTo clamps the result. For example, at 5 s,
     * 5000 - 10000 = -5000, which becomes 0.
     */
    fun seekBackward() {
        seekTo(binding.seekBar.progress * 1000 - seekStepMs)
    }

    fun seekForward() {
        seekTo(binding.seekBar.progress * 1000 + seekStepMs)
    }

    /**
     * Reposts itself after 500 ms, even without a callback, until stopProgressUpdates removes it.
     * It does not update currentDuration.
     */
    fun updateProgress() {
        controllerCallback?.run {
            val duration = getDuration()
            binding.seekBar.max = duration / 1000
            val pos: Int = getCurrentPosition()
            binding.seekBar.progress = pos / 1000
            binding.tvDuration.text = context.getString(
                R.string.divider,
                TimeFormatter.formatTimeWithDuration(pos, duration),
                TimeFormatter.formatTime(duration)
            )
        }
        postDelayed(progressRunnable, 500)
    }

    /**
     * The icon is the pause icon while playing and the play icon while paused. Any other state
     * keeps the current icon.
     */
    fun syncPlayState(playState: CastPlayer.PlayState) {
        Logger.instance.e(TAG, "TTControllerView.syncPlayState: playState=$playState")
        when (playState) {
            CastPlayer.PlayState.PLAYING -> {
                binding.ivPlayback.setImageResource(R.drawable.icon_playback_pause)
            }

            CastPlayer.PlayState.PAUSED_PLAYBACK -> {
                binding.ivPlayback.setImageResource(R.drawable.icon_playback_play)
            }

            else -> Unit
        }
    }

    /**
     * Removing the pending commit first means each key-up restarts the timer, so a run of quick
     * presses sends one seek for the final position.
     */
    fun scheduleSeekCommit() {
        removeCallbacks(seekRunnable)
        postDelayed(seekRunnable, ViewConfiguration.getLongPressTimeout().toLong())
    }

    private var seeking = false

    fun seekToAndShow(progress: Int) {
        seekTo(progress)
        show()
    }

    /**
     * Takes milliseconds and moves only the bar; no seek is sent. For example, with
     * currentDuration 100000, a target of 105000 clamps to 100000, giving progress 100.
     */
    fun seekTo(progress: Int) {
        var progress = progress
        if (progress > currentDuration) {
            progress = currentDuration
        } else if (progress < 0) {
            progress = 0
        }
        binding.seekBar.progress = progress / 1000
    }

    fun setSeekingUi(isSeeking: Boolean) {
        // Returning early on an unchanged state keeps held keys from relayouting. The layout
        // params are changed in place, so requestLayout is needed.
        if (seeking == isSeeking) {
            Logger.instance.e(TAG, "TTControllerView.updateSeekbarUi: branch=then; action=return")
            return
        }
        seeking = isSeeking
        Logger.instance.e(TAG, "updateSeekbarUi: isSeeking = $isSeeking")
        binding.clSeekDuration.visibility = if (isSeeking) VISIBLE else View.GONE
        val layoutParams = binding.seekBar.layoutParams
        if (isSeeking) {
            layoutParams.height = this.resources.getDimension(R.dimen.dp_28).toInt()
            binding.seekBar.thumb =
                ResourcesCompat.getDrawable(resources, R.drawable.shape_seekbar_thumb, null)
        } else {
            layoutParams.height = this.resources.getDimension(R.dimen.dp_6).toInt()
            binding.seekBar.thumb = null
        }
        binding.seekBar.requestLayout()
    }

    /**
     * Left and right set visibility directly instead of calling show(), so neither the base show
     * logic nor the focus requests run. On key-up, Enter or center toggles play/pause but is still
     * passed on. Any event that is not consumed, including null, goes to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val decision = event?.run {
            if (action == KeyEvent.ACTION_DOWN) {
                Logger.instance.e(TAG, "TTControllerView.invoke: keyCode=${event.keyCode}")
                when (event.keyCode) {
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (isVisible) {
                            false
                        } else {
                            show()
                            true
                        }
                    }

                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        this@TTControllerView.visibility = VISIBLE
                        beginSeek()
                        seekBackward()
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        this@TTControllerView.visibility = VISIBLE
                        beginSeek()
                        seekForward()
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (this@TTControllerView.visibility != VISIBLE) {
                            this@TTControllerView.show()
                            true
                        } else {
                            false
                        }
                    }

                    else -> false
                }
            } else {
                if (event.action == KeyEvent.ACTION_UP) {
                    Logger.instance.e(TAG, "TTControllerView.invoke: event.keyCode=${event.keyCode}")
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                            togglePlayPause()
                            false
                        }

                        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            this@TTControllerView.visibility = VISIBLE
                            scheduleSeekCommit()
                            true
                        }

                        else -> false
                    }
                } else {
                    false
                }
            }
        } ?: false
        Logger.instance.e(TAG, "TTControllerView.dispatchKeyEvent: decision=$decision")
        return if (decision) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Checks this view's own visibility rather than the reported one, then starts or stops polling
     * accordingly.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        Logger.instance.e(TAG, "TTControllerView.onVisibilityChanged: isVisible=${this@TTControllerView.visibility == VISIBLE}")
        if (this@TTControllerView.visibility == VISIBLE) {
            updateProgress()
        } else{
            stopProgressUpdates()
        }
        super.onVisibilityChanged(changedView, visibility)
    }
}
