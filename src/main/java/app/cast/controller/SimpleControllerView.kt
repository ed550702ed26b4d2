/*
 * Simple cast controller with a title, an end-cast button that asks for confirmation, and an
 * option button that opens a panel of three aspect-ratio items. The current choice lives in ratio.
 * Each item click keeps the old value, stores the new one and calls updateRatio, which marks the
 * matching item, relabels the option button, notifies controllerCallback and reports the change.
 * D-pad down, center or Enter show the view while it is hidden. Hiding also collapses the ratio
 * panel. Confirming the end dialog calls finishRequest.
 */
package app.cast.controller

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import app.binding.LayoutSimpleControllerBinding
import app.cast.controller.BaseControllerView.AspectRatio
import com.cyvarel.cast.R
import androidx.lifecycle.LifecycleOwner
import com.cyvarel.common.dialog.SimpleDialog
import logging.Logger
import screencast.report.ScreencastReporter

class SimpleControllerView : BaseControllerView {
    /**
     * Inflated with attachToRoot true, so the layout's views become children of this view;
     * property initializers run before the constructor body, so binding is ready there.
     */
    private val binding: LayoutSimpleControllerBinding = LayoutSimpleControllerBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )
    private var ratio: AspectRatio = AspectRatio.RATIO_SOURCE

    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs) {
        // Both controllerCallback and from are null at this point, so this only marks the source
        // item and labels the button; nothing is notified or reported.
        updateRatio(null, ratio)
        binding.endCastButton.setOnClickListener(::onEndCastClick)
        binding.optionButton.setOnClickListener(::onOptionRatioClick)
        binding.ratioSourceItem.setOnClickListener(::onRatioSourceClick)
        binding.ratio1x1Item.setOnClickListener(::onRatio11Click)
        binding.ratio16x9Item.setOnClickListener(::onRatio169Click)
    }

    /**
     * Collapsing the panel here means the next show() starts with it closed.
     */
    override fun hide() {
        super.hide()
        binding.ratioPanel.visibility = GONE
        visibility = GONE
    }

    /**
     * super.show() restarts the auto-hide countdown; focusing the option button gives D-pad
     * navigation a starting point, and requestFocusFromTouch also works when the device is in
     * touch mode.
     */
    override fun show() {
        super.show()
        visibility = VISIBLE

        binding.optionButton.requestFocus()
        binding.optionButton.requestFocusFromTouch()
    }

    fun hideRatioOptions() {
        binding.ratioPanel.visibility = GONE
    }

    /**
     * The panel is closed before the dialog opens. The positive button is Cancel and the negative
     * button is End, and the popup is reported as shown right after show().
     */
    fun showEndCastDialog() {
        hideRatioOptions()
        SimpleDialog(context)
            .bindLifecycle(context as? LifecycleOwner)
            .withTitle(resources.getString(R.string.whether_end_cast))
            .withPositiveButton(resources.getString(R.string.casttv_cancel)) { dialog, i ->
                onCancelEndClick(
                    dialog,
                    i
                )
            }
            .withNegativeButton(resources.getString(R.string.casttv_end)) { dialog, i ->
                onConfirmEndClick(
                    dialog,
                    i
                )
            }
            .show()
        ScreencastReporter.getInstance(Any()).showEndScreencastPopup()
    }

    /**
     * When the panel opens, focus moves to the item for the current ratio, so D-pad navigation
     * starts on the active choice.
     */
    fun toggleRatioOptions() {
        Logger.q(
            TAG,
            "SimpleControllerView.onOptionRatio: decision=" + binding.ratioPanel.visibility
        )
        if (binding.ratioPanel.visibility == View.VISIBLE) {
            binding.ratioPanel.visibility = GONE
        } else {
            binding.ratioPanel.visibility = VISIBLE
            when (ratio) {
                AspectRatio.RATIO_SOURCE -> {
                    binding.ratioSourceItem.requestFocus()
                    binding.ratioSourceItem.requestFocusFromTouch()
                }

                AspectRatio.RATIO_1_1 -> {
                    binding.ratio1x1Item.requestFocus()
                    binding.ratio1x1Item.requestFocusFromTouch()
                }

                AspectRatio.RATIO_16_9 -> {
                    binding.ratio16x9Item.requestFocus()
                    binding.ratio16x9Item.requestFocusFromTouch()
                }
            }
        }
    }

    /**
     * Exactly one item is marked chosen. A report is sent only when from is non-null. Clicking the
     * already chosen item still passes through, e.g. RATIO_1_1 to RATIO_1_1 calls onRatioChanged
     * and reports changeRatio("1:1", "1:1").
     */
    fun updateRatio(
        from: AspectRatio?,
        to: AspectRatio,
    ) {
        Logger.e(TAG, "SimpleControllerView.syncRatioState: now=$to")
        when (to) {
            AspectRatio.RATIO_SOURCE -> {
                binding.ratioSourceItem.setChosen(true)
                binding.ratio1x1Item.setChosen(false)
                binding.ratio16x9Item.setChosen(false)
                binding.optionButton.setTextContent(context.getString(R.string.ratio_source))
            }

            AspectRatio.RATIO_1_1 -> {
                binding.ratioSourceItem.setChosen(false)
                binding.ratio1x1Item.setChosen(true)
                binding.ratio16x9Item.setChosen(false)
                binding.optionButton.setTextContent(context.getString(R.string.ratio_1_1))
            }

            AspectRatio.RATIO_16_9 -> {
                binding.ratioSourceItem.setChosen(false)
                binding.ratio1x1Item.setChosen(false)
                binding.ratio16x9Item.setChosen(true)
                binding.optionButton.setTextContent(context.getString(R.string.ratio_16_9))
            }
        }
        controllerCallback?.onRatioChanged(from, to)
        if (from != null) {
            ScreencastReporter.getInstance(Any()).changeRatio(from.value, to.value)
        }
    }

    /**
     * Only the key-down of D-pad down, center or Enter while the view is hidden is consumed here,
     * and show() restarts the countdown. Every other event, including these keys while visible and
     * their key-ups, goes to the base class for Back handling and the countdown restart.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        var handled = false
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    Logger.e(
                        TAG,
                        "SimpleControllerView.invoke: branch=then; action=external_effect"
                    )
                    if (visibility != View.VISIBLE) {
                        show()
                        handled = true
                    }
                }

                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    Logger.e(
                        TAG,
                        "SimpleControllerView.invoke: branch=then; action=external_effect"
                    )
                    if (visibility != View.VISIBLE) {
                        show()
                        handled = true
                    }
                }
            }
        }
        Logger.e(TAG, "SimpleControllerView.dispatchKeyEvent: decision=$handled")

        if (handled) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun getRatio(): AspectRatio = ratio
    override fun setMediaTitle(title: String?) {
        binding.titleText.text = title
    }

    private fun onEndCastClick(view: View) {
        showEndCastDialog()
    }

    private fun onOptionRatioClick(view: View) {
        toggleRatioOptions()
    }

    /**
     * from is read before ratio is overwritten so updateRatio gets the previous value; the two
     * other ratio handlers follow the same order.
     */
    private fun onRatioSourceClick(view: View) {
        val from = ratio
        ratio = AspectRatio.RATIO_SOURCE
        updateRatio(from, ratio)
    }

    private fun onRatio11Click(view: View) {
        val from = ratio
        ratio = AspectRatio.RATIO_1_1
        updateRatio(from, ratio)
    }

    private fun onRatio169Click(view: View) {
        val from = ratio
        ratio = AspectRatio.RATIO_16_9
        updateRatio(from, ratio)
    }

    private fun onCancelEndClick(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
        ScreencastReporter.getInstance(Any()).clickEndPopup(screencast.report.ButtonType.Cancel)
    }

    /**
     * finishRequest runs before the dismiss; if it is null, the dialog only closes and the Agree
     * click is still reported.
     */
    private fun onConfirmEndClick(dialog: DialogInterface, i: Int) {
        finishRequest?.onFinish()
        dialog.dismiss()
        ScreencastReporter.getInstance(Any()).clickEndPopup(screencast.report.ButtonType.Agree)
    }

    companion object {
        private const val TAG = "SimpleControllerView"
    }
}
