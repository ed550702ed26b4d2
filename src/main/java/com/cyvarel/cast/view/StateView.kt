/*
 * Shows a status layout with a message line and a spinning icon. The message shows the loading
 * tip, followed by the latest formatted speed stored by setNetSpeed. The icon animation starts or
 * clears on visibility changes only while FeatureSwitch.isEnabled returns true. When the switch is
 * off, the icon keeps whatever animation state it already had. showLoading refreshes through
 * LayoutRefresher after setting the text, but setNetSpeed does not.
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
import app.binding.LayoutStateViewBinding
import app.utils.FeatureSwitch
import app.utils.SpeedFormatter
import com.cyvarel.cast.R
import logging.Logger
import ui.LayoutRefresher
import widget.BaseLayout

class StateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseLayout(context, attrs) {

    private val binding: LayoutStateViewBinding = LayoutStateViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Both pivots are 0.5 relative to the icon, so it rotates about its own centre.
     */
    private val loadingAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    /**
     * Stays empty until setNetSpeed runs; showLoading appends the speed only when this is
     * non-empty.
     */
    private var netSpeedText: String = ""

    init {
        loadingAnimation.interpolator = LinearInterpolator()
        loadingAnimation.repeatCount = Animation.INFINITE
        loadingAnimation.repeatMode = Animation.RESTART
        // This gives one full linear turn per second, repeated forever.
        loadingAnimation.duration = 1000
    }

    @SuppressLint("SetTextI18n")
    fun showLoading() {
        // With no speed yet, the message is just the loading tip, with no trailing space.
        if (netSpeedText.isEmpty()) {
            Logger.log(TAG, "StateView.showLoading: branch=else; action=external_effect; bindingPresent=${binding != null}")
            binding?.messageView?.text = resources.getString(R.string.tips_for_loading)
        } else {
            Logger.log(TAG, "StateView.showLoading: branch=else; action=external_effect; bindingPresent=${binding != null}")
            binding?.messageView?.text = "${resources.getString(R.string.tips_for_loading)} $netSpeedText"
        }
        LayoutRefresher.refresh(this)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // With the switch off, visibility changes neither start nor clear the icon animation.
        if (!FeatureSwitch.isEnabled()) {
            return
        }
        // 加载中动画 start
        if (this.visibility == View.VISIBLE) {
            if (loadingAnimation != null) {
                Logger.log(TAG, "StateView.onVisibilityChanged: branch=else; action=external_effect; bindingPresent=${binding != null}")
                binding?.iconView?.startAnimation(loadingAnimation)
            }
        } else {
            Logger.log(TAG, "StateView.onVisibilityChanged: branch=else; action=external_effect; bindingPresent=${binding != null}")
            binding?.iconView?.clearAnimation()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setNetSpeed(speed: Long) {
        Logger.e(TAG, "setNetSpeed: called, speed = $speed")
        // The speed is stored even while hidden, so the next showLoading includes it.
        netSpeedText =  SpeedFormatter.formatSpeed(speed)
        // When visible, the message switches to the loading tip plus the speed at once.
        if (this.visibility == View.VISIBLE) {
            Logger.log(TAG, "StateView.setNetSpeed: branch=else; action=external_effect; bindingPresent=${binding != null}")
            binding?.messageView?.text = "${resources.getString(R.string.tips_for_loading)} $netSpeedText"
        }
    }

    companion object {
        private const val TAG = "StateView"
    }

}
