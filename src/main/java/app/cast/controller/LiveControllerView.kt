/*
 * Implements a remote-control overlay for a live cast with end-cast, aspect-ratio, quality and
 * mute buttons. Ratio and quality each open a panel of two choices, and opening one closes the
 * other. Each choice stores the new value in a field, then a sync method redraws the button label
 * and the chosen item and passes the old and new values to controllerCallback. Key handling only
 * steps in to reveal the hidden overlay; other keys go through normal view dispatch.
 */
package app.cast.controller

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import app.binding.LiveControllerBinding
import com.cyvarel.cast.R
import androidx.lifecycle.LifecycleOwner
import com.cyvarel.common.dialog.SimpleDialog
import logging.Logger
import screencast.report.ButtonType
import screencast.report.ScreencastReporter

class LiveControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseControllerView(context, attrs) {

    companion object {
        private const val TAG = "LiveControllerView"
    }

    /**
     * The layout is inflated with this view as its attached parent, so every binding view is a
     * child of the controller.
     */
    private val binding: LiveControllerBinding =
        LiveControllerBinding.inflate(LayoutInflater.from(context), this, true)

    private var muted = false

    private var quality: TransitionMode = TransitionMode.Standard
    var ratio: AspectRatio = AspectRatio.RATIO_16_9
        private set

    /**
     * Runs the three sync methods once so the buttons and chosen items match the default fields.
     * Passing null as the old value keeps syncRatioState from reporting a ratio change, but the
     * callback, if already set, still gets onModeChanged(null, Standard) and onRatioChanged(null,
     * RATIO_16_9).
     */
    init {
        syncVolumeState()
        syncQualityState(null, quality)
        syncRatioState(null, ratio)

        binding.endCastButton.setOnClickListener {
            showEndDialog()
        }
        binding.ratioButton.setOnClickListener {
            toggleRatioPanel()
        }
        binding.qualityButton.setOnClickListener {
            toggleQualityPanel()
        }
        binding.muteButton.setOnClickListener {
            toggleMute()
        }
        // Each item saves the previous value before overwriting the field, so the sync call
        // receives both. Picking the item that is already chosen still runs the sync, with equal
        // old and new values.
        binding.qualityNormalItem.setOnClickListener {
            val oldMode = this.quality
            this.quality = TransitionMode.Standard
            syncQualityState(oldMode, this.quality)
        }
        binding.qualityExquisiteItem.setOnClickListener {
            val oldMode = this.quality
            this.quality = TransitionMode.Smooth
            syncQualityState(oldMode, this.quality)
        }
        binding.ratio1x1Item.setOnClickListener {
            val oldRatio = this.ratio
            this.ratio = AspectRatio.RATIO_1_1
            syncRatioState(oldRatio, this.ratio)
        }
        binding.ratio16x9Item.setOnClickListener {
            val oldRatio = this.ratio
            this.ratio = AspectRatio.RATIO_16_9
            syncRatioState(oldRatio, this.ratio)
        }
    }

    /**
     * Both option panels are also closed, so the next show() starts with only the button row.
     */
    override fun hide() {
        super.hide()
        binding.ratioPanel.visibility = View.GONE
        binding.qualityPanel.visibility = View.GONE
        visibility = View.GONE
    }

    override fun show() {
        super.show()
        visibility = VISIBLE
        // Focus moves to the mute button on every show. requestFocusFromTouch takes focus even in
        // touch mode.
        binding.muteButton.requestFocus()
        binding.muteButton.requestFocusFromTouch()
    }

    override fun setMediaTitle(title: String?) {
        binding.titleText.text = title
    }

    // ---- Option panel management ----

    fun hideOptionPanels() {
        binding.qualityPanel.visibility = View.GONE
        binding.ratioPanel.visibility = View.GONE
    }

    /**
     * Closes any open panel before the dialog. The positive button carries the cancel label and
     * only dismisses. The negative button carries the end label and calls finishRequest before
     * dismissing. Both choices, and the popup being shown, are sent to ScreencastReporter.
     */
    fun showEndDialog() {
        hideOptionPanels()
        val dialog = SimpleDialog(context)
            .bindLifecycle(context as? LifecycleOwner)
            .withTitle(
                resources.getString(R.string.whether_end_cast)
            )
        dialog.withPositiveButton(
            resources.getString(R.string.casttv_cancel)
        ) { di, _ ->
            di.dismiss()
            ScreencastReporter.getInstance(Any()).clickEndPopup(ButtonType.Cancel)
        }.withNegativeButton(
            resources.getString(R.string.casttv_end)
        ) { di, _ ->
            finishRequest?.onFinish()
            di.dismiss()
            ScreencastReporter.getInstance(Any()).clickEndPopup(ButtonType.Agree)
        }.show()
        ScreencastReporter.getInstance(Any()).showEndScreencastPopup()
    }

    /**
     * Only consumes a key-down of Enter, D-pad center or D-pad down, and only while the overlay is
     * hidden, in which case it shows the overlay. When the overlay is visible, those presses go to
     * super, as do all other events, including null. Super lets the focused button handle clicks
     * and D-pad navigation.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val decision = run {
            if (event == null) {
                return@run false
            }
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                            Logger.instance.e(TAG, "LiveControllerView.invoke: branch=then; action=external_effect")
                            if (isVisible) return@run false
                            show()
                            return@run true
                        }

                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            Logger.instance.e(TAG, "LiveControllerView.invoke: branch=then; action=external_effect")
                            if (isVisible) {
                                return@run false
                            } else {
                                show()
                                return@run true
                            }
                        }

                        else -> {
                            return@run false
                        }
                    }
                }

                else -> return@run false
            }
        }
        Logger.instance.e(TAG, "LiveControllerView.dispatchKeyEvent: decision=$decision")
        return if (decision) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Closing is a plain toggle. Opening also closes the ratio panel and focuses the item for the
     * current quality. For example, with Smooth selected, focus lands on qualityExquisiteItem. Any
     * other TransitionMode leaves focus unchanged.
     */
    fun toggleQualityPanel() {
        Logger.instance.log(TAG, "LiveControllerView.onOptionQuality: decision=${binding.qualityPanel.visibility}")
        if (binding.qualityPanel.visibility == View.VISIBLE) {
            binding.qualityPanel.visibility = View.GONE
        } else {
            binding.qualityPanel.visibility = View.VISIBLE
            binding.ratioPanel.visibility = View.GONE

            when(quality){
                TransitionMode.Standard -> {
                    binding.qualityNormalItem.requestFocus()
                    binding.qualityNormalItem.requestFocusFromTouch()
                }
                TransitionMode.Smooth -> {
                    binding.qualityExquisiteItem.requestFocus()
                    binding.qualityExquisiteItem.requestFocusFromTouch()
                }
                else -> Unit
            }
        }
    }

    /**
     * Mirrors toggleQualityPanel: opening closes the quality panel and focuses the item matching
     * the current ratio.
     */
    fun toggleRatioPanel() {
        Logger.instance.log(TAG, "LiveControllerView.onOptionRatio: decision=${binding.ratioPanel.visibility}")
        if (binding.ratioPanel.visibility == View.VISIBLE) {
            binding.ratioPanel.visibility = View.GONE
        } else {
            binding.qualityPanel.visibility = View.GONE
            binding.ratioPanel.visibility = View.VISIBLE

            when (ratio) {
                AspectRatio.RATIO_1_1 -> {
                    binding.ratio1x1Item.requestFocus()
                    binding.ratio1x1Item.requestFocusFromTouch()
                }
                AspectRatio.RATIO_16_9 -> {
                    binding.ratio16x9Item.requestFocus()
                    binding.ratio16x9Item.requestFocusFromTouch()
                }
                else -> Unit
            }
        }
    }

    /**
     * Closes both panels, inverts the flag, then lets syncVolumeState redraw the icon and notify
     * the callback.
     */
    fun toggleMute() {
        hideOptionPanels()
        muted = !muted
        syncVolumeState()
    }

    // ---- State syncing ----

    fun syncQualityState(oldMode: TransitionMode?, now: TransitionMode) {
        // Marks the chosen item and sets the button label. Values other than Standard and Smooth
        // change no view, but they are still passed to onModeChanged.
        Logger.instance.e(TAG, "LiveControllerView.syncQualityState: now=$now")
        when (now) {
            TransitionMode.Standard -> {
                binding.qualityNormalItem.setChosen(true)
                binding.qualityExquisiteItem.setChosen(false)
                binding.qualityButton.setTextContent(context.getString(R.string.quality_normal))
            }
            TransitionMode.Smooth -> {
                binding.qualityNormalItem.setChosen(false)
                binding.qualityExquisiteItem.setChosen(true)
                binding.qualityButton.setTextContent(context.getString(R.string.quality_high))
            }
            else -> Unit
        }
        controllerCallback?.onModeChanged(oldMode, now)
    }

    /**
     * Works like syncQualityState, but it also reports to ScreencastReporter when oldRatio is
     * non-null, so the initial call from init is not reported. For example, switching from 16:9 to
     * 1:1 calls changeRatio(RATIO_16_9.value, RATIO_1_1.value).
     */
    fun syncRatioState(oldRatio: AspectRatio?, now: AspectRatio) {
        Logger.instance.e(TAG, "LiveControllerView.syncRatioState: now=$now")
        when (now) {
            AspectRatio.RATIO_1_1 -> {
                binding.ratio1x1Item.setChosen(true)
                binding.ratio16x9Item.setChosen(false)
                binding.ratioButton.setTextContent(context.getString(R.string.ratio_1_1))
            }
            AspectRatio.RATIO_16_9 -> {
                binding.ratio1x1Item.setChosen(false)
                binding.ratio16x9Item.setChosen(true)
                binding.ratioButton.setTextContent(context.getString(R.string.ratio_16_9))
            }
            else -> Unit
        }
        controllerCallback?.onRatioChanged(oldRatio, now)
        oldRatio?.run {
            ScreencastReporter.getInstance(Any()).changeRatio(
                oldRatio.value,
                now.value
            )
        }
    }

    /**
     * Each state passes a normal and a focused drawable, then sends the flag to
     * onVideoMuteChanged.
     */
    fun syncVolumeState() {
        Logger.instance.e(TAG, "LiveControllerView.syncVolumeState: mute=$muted")
        if (muted) {
            binding.muteButton.setImageSrc(
                R.drawable.icon_volume_mute_normal,
                R.drawable.icon_volume_mute_focused
            )
        } else {
            binding.muteButton.setImageSrc(
                R.drawable.icon_volume_normal,
                R.drawable.icon_volume_focused
            )
        }

        controllerCallback?.onVideoMuteChanged(muted)
    }
}
