/*
 * Runs a mirroring control overlay driven by a TV remote: it inflates its layout into itself,
 * keeps mute state and the chosen aspect ratio, and passes changes to the inherited
 * controllerCallback. The ratio button opens a panel of two ratio items, and picking one updates
 * ratio, restyles the items through syncRatioState, sends a preview to the callback and reports
 * the change. The end button opens a confirmation dialog whose end button calls finishRequest.
 * Center, Enter and Down keys only show the view while it is hidden; every other key event goes to
 * the base class.
 */
package app.cast.controller

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import app.binding.MirrorControllerBinding
import app.cast.controller.BaseControllerView.AspectRatio
import com.cyvarel.cast.R
import androidx.lifecycle.LifecycleOwner
import com.cyvarel.common.dialog.SimpleDialog
import logging.Logger
import screencast.report.ButtonType
import screencast.report.ScreencastReporter

class MirrorControllerView(context: Context, attrs: AttributeSet? = null) :
    BaseControllerView(context, attrs) {

    /**
     * Attaches the inflated layout to this view, so its views become children. It is declared
     * before the init block, so it is ready when init runs.
     */
    private val binding: MirrorControllerBinding = MirrorControllerBinding.inflate(LayoutInflater.from(context), this, true)

    private var muted: Boolean = false
    /**
     * Starts at 16:9. Only the two ratio item clicks change it.
     */
    var ratio: AspectRatio = AspectRatio.RATIO_16_9
        private set

    init {
        // controllerCallback is read with ?., so during construction these notifications only
        // reach a callback the base class has already set.
        syncVolumeState()
        applyDefaultRatio()
        binding.endCastButton.setOnClickListener { onEndClick(it) }
        binding.muteButton.setOnClickListener { toggleMute() }
        binding.ratioButton.setOnClickListener { onRatioClick(it) }
        binding.ratio1x1Item.setOnClickListener { onRatio11Click(it) }
        binding.ratio16x9Item.setOnClickListener { onRatio169Click(it) }
    }

    private fun onEndClick(v: View) { showEndDialog() }

    private fun onRatioClick(v: View) { toggleRatioOptions() }

    private fun onRatio11Click(v: View) {
        Logger.instance.log("MirrorControllerView", "ratio 1-1 onClickListener: called, will do sendMessage to change ratio")
        // Keeps the old value so the change can be reported old to new, e.g. RATIO_16_9 to
        // RATIO_1_1. Picking the ratio that is already chosen still calls syncRatioState with
        // equal old and new values.
        val prev = ratio
        ratio = AspectRatio.RATIO_1_1
        syncRatioState(prev, ratio)
    }

    private fun onRatio169Click(v: View) {
        Logger.instance.log("MirrorControllerView", "ratio 16-9 onClickListener: called, will do sendMessage to change ratio")
        val prev = ratio
        ratio = AspectRatio.RATIO_16_9
        syncRatioState(prev, ratio)
    }

    override fun show() {
        super.show()
        setVisibility(View.VISIBLE)
        // Gives D-pad navigation a starting point. The FromTouch variant also takes focus while
        // the device is in touch mode.
        binding.ratioButton.requestFocus()
        binding.ratioButton.requestFocusFromTouch()
    }

    override fun hide() {
        super.hide()
        // Closes the ratio panel so the next show() starts with it collapsed.
        binding.ratioPanel.setVisibility(View.GONE)
        setVisibility(View.GONE)
    }

    private fun hideRatioOptions() { binding.ratioPanel.setVisibility(View.GONE) }

    private fun applyDefaultRatio() {
        binding.ratio1x1Item.setChosen(false)
        binding.ratio16x9Item.setChosen(true)
        binding.ratioButton.setTextContent(context.getString(R.string.ratio_16_9))
        // Passes null as the old ratio and calls onRatioChanged, unlike syncRatioState, which
        // calls onRatioPreview. No change is reported here.
        controllerCallback?.onRatioChanged(null, ratio)
    }

    private fun showEndDialog() {
        hideRatioOptions()
        // The lifecycle argument is null when the context is not a LifecycleOwner. The positive
        // button is labelled cancel and the negative button is labelled end.
        SimpleDialog(context)
            .bindLifecycle(context as? LifecycleOwner)
            .withTitle(getResources().getString(R.string.whether_end_cast))
            .withPositiveButton(getResources().getString(R.string.casttv_cancel)) { dialog, _ -> onCancelEndClick(dialog, 0) }
            .withNegativeButton(getResources().getString(R.string.casttv_end)) { dialog, _ -> onConfirmEndClick(dialog, 0) }
            .show()
        ScreencastReporter.getInstance(Any()).showEndScreencastPopup()
    }

    private fun onCancelEndClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ScreencastReporter.getInstance(Any()).clickEndPopup(ButtonType.Cancel)
    }

    private fun onConfirmEndClick(dialog: DialogInterface, which: Int) {
        // Asks the owner to finish before the dialog is dismissed and the Agree click is reported.
        finishRequest?.onFinish()
        dialog.dismiss()
        ScreencastReporter.getInstance(Any()).clickEndPopup(ButtonType.Agree)
    }

    private fun toggleRatioOptions() {
        Logger.instance.trace("MirrorControllerView", "MirrorControllerView.onOptionRatio: decision=" + binding.ratioPanel.getVisibility())
        if (binding.ratioPanel.getVisibility() == View.VISIBLE) {
            binding.ratioPanel.setVisibility(View.GONE)
        } else {
            binding.ratioPanel.setVisibility(View.VISIBLE)
            // Moves focus to the item for the current ratio. Any other AspectRatio value leaves
            // focus where it was.
            when (ratio) {
                AspectRatio.RATIO_1_1 -> { binding.ratio1x1Item.requestFocus(); binding.ratio1x1Item.requestFocusFromTouch() }
                AspectRatio.RATIO_16_9 -> { binding.ratio16x9Item.requestFocus(); binding.ratio16x9Item.requestFocusFromTouch() }
                else -> {}
            }
        }
    }

    private fun toggleMute() {
        hideRatioOptions()
        muted = !muted
        syncVolumeState()
    }

    /**
     * old is null only when there was no previous choice. In that case the preview is still sent
     * but nothing is reported.
     */
    private fun syncRatioState(old: AspectRatio?, now: AspectRatio) {
        Logger.instance.log("MirrorControllerView", "MirrorControllerView.syncRatioState: now=$now")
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
            else -> {}
        }
        controllerCallback?.onRatioPreview(old, now)
        if (old != null) {
            ScreencastReporter.getInstance(Any()).changeRatio(old.value, now.value)
        }
    }

    private fun syncVolumeState() {
        Logger.instance.log("MirrorControllerView", "MirrorControllerView.syncVolumeState: mute=$muted")
        if (muted) {
            // Each call passes a normal drawable and a focused drawable.
            binding.muteButton.setImageSrc(R.drawable.icon_volume_mute_normal, R.drawable.icon_volume_mute_focused)
        } else {
            binding.muteButton.setImageSrc(R.drawable.icon_volume_normal, R.drawable.icon_volume_focused)
        }
        controllerCallback?.onMirrorMuteChanged(muted)
    }

    override fun setMediaTitle(title: String?) {
        binding.titleText.setText(title)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        var handled = false
        // Only ACTION_DOWN is examined, so the matching ACTION_UP always reaches super even when
        // the down event was consumed.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    Logger.instance.log("MirrorControllerView", "MirrorControllerView.invoke: branch=then; action=external_effect")
                    // When the view is already visible, the key is not consumed and falls through
                    // to super, so the focused child handles it.
                    if (getVisibility() != View.VISIBLE) {
                        show()
                        handled = true
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    Logger.instance.log("MirrorControllerView", "MirrorControllerView.invoke: branch=then; action=external_effect")
                    if (getVisibility() != View.VISIBLE) {
                        show()
                        handled = true
                    }
                }
            }
        }
        Logger.instance.log("MirrorControllerView", "MirrorControllerView.dispatchKeyEvent: decision=$handled")
        return if (handled) true else super.dispatchKeyEvent(event)
    }

    companion object
}
