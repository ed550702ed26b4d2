/*
 * Base overlay for cast controls that hides itself after 3000 ms without input. show() and every
 * key event it dispatches restart that countdown through the shared hideRunnable, and Back is
 * consumed to hide the overlay while it is visible. hide() and setMediaTitle() do nothing here;
 * subclasses fill them in and use controllerCallback and finishRequest, which this class only
 * stores.
 */
package app.cast.controller

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import logging.Logger

open class BaseControllerView : ConstraintLayout {
    enum class AspectRatio(val value: String) {
        RATIO_SOURCE("source"),
        RATIO_1_1("1:1"),
        RATIO_16_9("16:9");
    }

    enum class TransitionMode(val value: String) {
        Standard("standard"),
        Smooth("smooth");
    }

    fun interface FinishCastRequest{
        fun onFinish()
    }

    internal var controllerCallback: ControllerCallback? = null
    internal var finishRequest: FinishCastRequest? = null
    /**
     * One shared instance, so removeCallbacks can find and cancel the pending hide.
     */
    private val hideRunnable = Runnable {
        hide()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    open fun hide() {

    }
    open fun isShowing() = visibility == View.VISIBLE

    open fun cancelAutoHide() {
        removeCallbacks(hideRunnable)
    }

    // Restarts the 3 second countdown after which the controller hides itself.
    fun restartAutoHide() {
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 3000)
    }

    open fun show() {
        restartAutoHide()
    }

    /**
     * Unlike restartAutoHide it does not clear a pending hide first, so an earlier countdown still
     * fires at its own time.
     */
    open fun scheduleAutoHide() {
        postDelayed(hideRunnable, 3000)
    }

    /**
     * Back is consumed only while isShowing(); any other event, including Back while hidden and
     * every key-up, restarts the countdown and then goes to normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowing()) {
                hide()
                Logger.e(
                    TAG,
                    "BaseControllerView.dispatchKeyEvent: branch=then; action=return"
                )
                return true
            }
        }
        restartAutoHide()
        return super.dispatchKeyEvent(event)
    }

    open fun setControllerCallback(controllerCallback: ControllerCallback) {
        this.controllerCallback = controllerCallback
    }

    open fun setMediaTitle(title:String?) {

    }

    open fun setOnFinishCastRequest(request: FinishCastRequest?) {
        finishRequest = request
    }

    companion object {
        private const val TAG = "BaseControllerView"
    }
}
