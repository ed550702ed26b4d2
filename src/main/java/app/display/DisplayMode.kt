/*
 * Sizes and centers a display view inside a FrameLayout container so the content keeps a target
 * aspect ratio under one of five integer modes. Each setter stores its value and calls
 * scheduleApply. scheduleApply merges repeated changes into one applyDisplayMode run on the
 * display view's next animation frame. applyDisplayMode reads the container's current size, picks
 * a ratio, computes a new width and height, and requests layout only when the layout params
 * change. Nothing is scheduled while no display view is set.
 */
package app.display

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import logging.Logger

class DisplayMode {
  private var contentWidth: Int = 0
  private var contentHeight: Int = 0
  private var aspectRatio: Float = 0.0f
  /**
   * When positive, this is used as the target ratio instead of the one from computeAspectRatio.
   */
  private var desiredRatio: Float = 0.0f
  private var displayModeParam: Int = 0

  private var containerView: FrameLayout? = null
  private var displayView: View? = null

  /**
   * Kept as one instance so that removeCallbacks in scheduleApply can cancel an earlier post of
   * the same runnable.
   */
  private val applyRunnable: Runnable = Runnable { this.applyDisplayMode() }

  // Re-runs the layout on the next animation frame, replacing any pending run
  fun scheduleApply() {
    val v = displayView
    if (v == null) {
      Logger.debug("DisplayMode", "DisplayMode.apply: branch=then; action=return")
      return
    }
    v.removeCallbacks(applyRunnable)
    v.postOnAnimation(applyRunnable)
  }

  // Content width/height ratio, scaled by aspectRatio when set; -1 if unknown
  fun computeAspectRatio(): Float {
    var ratio = -1.0f
    val w = contentWidth
    val h = contentHeight
    // For example, 1920x1080 gives about 1.778; a zero or negative dimension leaves the ratio at
    // -1.
    if (w > 0 && h > 0) ratio = w / h.toFloat()
    var out = -1.0f
    if (ratio > 0.0f) {
      // A positive aspectRatio multiplies the content ratio, so 1.5 times 1.333 gives 2.0.
      out = if (aspectRatio > 0.0f) aspectRatio * ratio else ratio
    }
    return out
  }

  fun applyDisplayMode() {
    val container = containerView
    Logger.info("DisplayMode", "DisplayMode.applyDisplayMode: branch=elvis_null; action=return; mContainerViewPresent=${container != null}")
    if (container == null) return
    var containerW = container.width
    var containerH = container.height

    Logger.info("DisplayMode", "DisplayMode.applyDisplayMode: branch=elvis_null; action=return; mDisplayViewPresent=${displayView != null}")
    val dv = displayView
    if (dv == null) return

    var targetRatio = desiredRatio
    // The negated comparison also treats NaN as unset.
    if (!(targetRatio > 0.0f)) targetRatio = computeAspectRatio()
    // A result of -1 means the content size is unknown, so the view's layout is left as it is.
    if (targetRatio < 0.0f) {
      Logger.info("DisplayMode", "DisplayMode.applyDisplayMode: branch=then; action=return")
      return
    }

    var newW = containerW
    var newH = containerH
    val containerRatio = containerW / containerH.toFloat()

    when (displayModeParam) {
      0 -> { /* keep container size */ }
      1 -> { // FIT_WIDTH
        newH = (newW / targetRatio).toInt()
      }
      2 -> { // FIT_HEIGHT
        newW = (newH * targetRatio).toInt()
      }
      3 -> { // ASPECT_FIT
        // Container 1000x1000 with target 2.0 gives fit=true, so the view is 1000x500.
        val fit = targetRatio >= containerRatio
        val fw = if (fit) newW else (newH * targetRatio).toInt()
        val fh = if (fit) (newW / targetRatio).toInt() else newH
        newW = fw
        newH = fh
      }
      4 -> { // ASPECT_FILL
        val fill = targetRatio >= containerRatio
        // With the same numbers, fill=true gives 2000x1000, which overflows the container width
        // and is centered.
        val fw = if (fill) (newH * targetRatio).toInt() else newW
        val fh = if (fill) newH else (newW / targetRatio).toInt()
        newW = fw
        newH = fh
      }
      else -> throw IllegalArgumentException("unknown displayModeParam = $displayModeParam")
    }

    // The cast throws ClassCastException unless the view's layout params are
    // FrameLayout.LayoutParams.
    val lp = dv.layoutParams as FrameLayout.LayoutParams
    // Comparing first skips a layout pass when nothing has changed.
    if (lp.height != newH || lp.width != newW || lp.gravity != Gravity.CENTER) {
      lp.gravity = Gravity.CENTER
      lp.width = newW
      lp.height = newH
      Logger.info("DisplayMode", "DisplayMode.applyDisplayMode: branch=then; action=external_effect")
      dv.requestLayout()
    }
  }

  fun setContainerView(view: FrameLayout?) {
    containerView = view
    scheduleApply()
  }

  fun setDisplayView(view: View?) {
    displayView = view
    scheduleApply()
  }

  fun setDisplayMode(mode: Int) {
    displayModeParam = mode
    scheduleApply()
  }

  /**
   * Zero or negative sizes make computeAspectRatio return -1, so the layout is left alone unless
   * desiredRatio is set.
   */
  fun setContentSize(width: Int, height: Int) {
    contentWidth = width
    contentHeight = height
    scheduleApply()
  }

  companion object
}
