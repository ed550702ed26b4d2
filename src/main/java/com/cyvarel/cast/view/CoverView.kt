/*
 * Shows a cover screen with a title, a subtitle status line and a spinning cover image. The
 * subtitle starts with the connecting tip and later shows the loading tip. Once setNetSpeed has
 * stored a formatted speed in netSpeedText, the loading tip also carries that speed. The image
 * rotates whenever this view becomes visible and stops when it is hidden. showConnecting and
 * showLoading call LayoutRefresher after changing the text; setNetSpeed does not.
 */
package com.cyvarel.cast.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.LayoutCoverViewBinding
import app.utils.SpeedFormatter
import com.cyvarel.cast.R
import logging.Logger
import ui.LayoutRefresher

class CoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val binding = LayoutCoverViewBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    /**
     * Both pivots are 0.5 relative to the image itself, so it spins about its own centre; the
     * timing is set in init.
     */
    private val loadingAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    /**
     * Stays empty until setNetSpeed runs, and showLoading uses that emptiness to decide whether to
     * append a speed.
     */
    private var netSpeedText: String = ""

    init {
        // 加载动画
        loadingAnimation.interpolator = LinearInterpolator()
        loadingAnimation.repeatCount = Animation.INFINITE
        loadingAnimation.repeatMode = Animation.RESTART
        // This gives one full turn per 1000 ms, repeated without end at a linear rate, so the spin
        // has a constant speed and no visible jump when it restarts at 0°.
        loadingAnimation.duration = 1000
    }

    fun showConnecting() {
        binding.subtitleView.text = resources.getString(R.string.tips_for_connecting)
        LayoutRefresher.refresh(this)
    }

    @SuppressLint("SetTextI18n")
    fun showLoading() {
        // Before any speed has arrived, only the plain loading tip is shown, with no trailing
        // space.
        if (netSpeedText.isEmpty()) {
            Logger.e(TAG,"CoverView.showLoading: branch=then; action=external_effect")
            binding.subtitleView.text = resources.getString(R.string.tips_for_loading)
        } else {
            Logger.e(TAG,"CoverView.showLoading: branch=else; action=external_effect")
            binding.subtitleView.text = "${resources.getString(R.string.tips_for_loading)} $netSpeedText"
        }
        LayoutRefresher.refresh(this)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // 动画 start
        val isVisible = this.visibility == View.VISIBLE
        Logger.e(TAG,"CoverView.onVisibilityChanged: isVisible=$isVisible")
        // This reads the view's own visibility, not the argument, because the argument belongs to
        // changedView, which may be an ancestor.
        if (this.visibility == View.VISIBLE) {
            binding.coverImage.startAnimation(loadingAnimation)
        } else {
            binding.coverImage.clearAnimation()
        }
    }

    /**
     * A null title leaves the title view empty.
     */
    fun setMediaTitle(title: String?) {
        binding.titleView.text = title
    }

    fun setNetSpeed(speed: Long) {
        Logger.e(TAG, "setNetSpeed: called, speed = $speed")
        netSpeedText =  SpeedFormatter.formatSpeed(speed)
        // When hidden, only netSpeedText is updated and the next showLoading picks it up. When
        // visible, the subtitle is switched to the loading tip plus the speed, even if it was
        // showing the connecting tip.
        if (this.visibility == View.VISIBLE) {
            Logger.e(TAG, "CoverView.setNetSpeed: branch=then; action=external_effect")
            binding.subtitleView.text = "${resources.getString(R.string.tips_for_loading)} $netSpeedText"
        }
    }

    companion object {
        private const val TAG = "CoverView"
    }

}
