/*
 * Shows a centred help dialog with a QR code image and two numbered step labels. onCreate sizes
 * the window from dimension resources, capped to the screen minus margins, and hides the status
 * bar. Before the first draw, a one-shot runnable makes the window taller by the gap between the
 * decor and the content, then logs the sizes. indentStepLabel turns a label's text into a span
 * with a hanging indent. bindLifecycle ties the dialog to an owner's lifecycle as an observer
 * until it is dismissed.
 */
package com.cyvarel.cast.dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.LifecycleOwner
import app.binding.OtherProblemDialogBinding
import com.cyvarel.cast.R
import com.cyvarel.common.dialog.BaseDialog
import kotlin.math.roundToInt
import logging.Logger

class OtherProblemDialog(context: Context) : BaseDialog(context) {

    companion object

    /**
     * Adds the dialog as a lifecycle observer and removes it in the dismiss listener, which
     * replaces any dismiss listener set earlier; a null owner leaves it unbound, and it returns
     * this for chaining.
     */
    fun bindLifecycle(owner: LifecycleOwner?): OtherProblemDialog {
        owner?.lifecycle?.let { lifecycle ->
            setOnDismissListener {
                lifecycle.removeObserver(this)
            }
            lifecycle.addObserver(this)
        }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = OtherProblemDialogBinding.inflate(LayoutInflater.from(context))

        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)

        val displayMetrics = context.resources.displayMetrics
        val density = displayMetrics.density
        val desiredContainerWidthPx = context.resources.getDimensionPixelSize(R.dimen.dp_480)
        val desiredContainerHeightPx = context.resources.getDimensionPixelSize(R.dimen.dp_462)
        val marginPx = context.resources.getDimensionPixelSize(R.dimen.dp_16) * 2
        val maxWidthPx = (displayMetrics.widthPixels - marginPx).coerceAtLeast(0)
        val maxHeightPx = (displayMetrics.heightPixels - marginPx).coerceAtLeast(0)
        // Example: a desired 960 px width on an 800 px screen with 64 px of margins becomes 736
        // px. If the margins leave no room, the max is 0 and the desired size is kept.
        val containerWidthPx = if (maxWidthPx > 0) desiredContainerWidthPx.coerceAtMost(maxWidthPx) else desiredContainerWidthPx
        val containerHeightPx = if (maxHeightPx > 0) desiredContainerHeightPx.coerceAtMost(maxHeightPx) else desiredContainerHeightPx

        window?.let { w ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                w.insetsController?.hide(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            // Writes the computed size into the window's layout params; the height may be raised
            // later by the pre-draw runnable.
            w.attributes?.apply {
                width = containerWidthPx
                height = containerHeightPx
            }
            w.setGravity(Gravity.CENTER)
        }

        binding.qrCodeImage.setImageResource(R.drawable.ic_mainland_qrcode)

        indentStepLabel(binding.tvStepOne)
        indentStepLabel(binding.tvStepTwo)

        // A one-element array gives the lambda a flag it can change.
        val sized = booleanArrayOf(false)
        val contentRoot = binding.root
        // Before the first draw, grow the window once by the gap between decor and content height, then log the sizes.
        val pre = Runnable {
            val resources = context.resources
            val smallestWidthDp = resources.configuration.smallestScreenWidthDp
            val decorView = window?.decorView
            val attributes = window?.attributes
            val windowAttrWidthPx = attributes?.width ?: 0
            val windowAttrHeightPx = attributes?.height ?: 0
            val windowAttrWidthDp = if (windowAttrWidthPx > 0) (windowAttrWidthPx / density) else 0f
            val windowAttrHeightDp = if (windowAttrHeightPx > 0) (windowAttrHeightPx / density) else 0f
            val decorHeightRaw = decorView?.height ?: 0
            val rootHeightRaw = binding.root.height
            // The extra height the decor adds around the content; it stays 0 until both views have
            // been laid out.
            val deltaPxRaw = if (decorHeightRaw > 0 && rootHeightRaw > 0) (decorHeightRaw - rootHeightRaw) else 0
            // Grows at most once and only for gaps of 1 to 400 px. Example: container 924 px with
            // a 48 px gap asks for 972 px, capped at maxHeightPx when that is positive.
            if (!sized[0] && deltaPxRaw > 0 && deltaPxRaw <= 400) {
                val desiredH = (containerHeightPx + deltaPxRaw).let {
                    if (maxHeightPx > 0) it.coerceAtMost(maxHeightPx) else it
                }
                window?.setLayout(containerWidthPx, desiredH)
                sized[0] = true
            }
            Logger.logger.e("OtherProblemDialog",
                "sizeCheck sw=${smallestWidthDp}dp density=$density " +
                        "desired=${desiredContainerWidthPx}x${desiredContainerHeightPx}px " +
                        "final=${containerWidthPx}x${containerHeightPx}px " +
                        "winAttr=${windowAttrWidthPx}x${windowAttrHeightPx}px(${windowAttrWidthDp}x${windowAttrHeightDp}dp) " +
                        "decor=${decorView?.width}x${decorView?.height} root=${binding.root.width}x${binding.root.height} deltaH=${deltaPxRaw}")
        }
        // The listener removes itself after the first pre-draw, so the runnable runs once for this
        // content view.
        OneShotPreDrawListener.add(contentRoot, pre)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.logger.e("OtherProblemDialog", "onWindowFocusChanged: called, hasFocus = $hasFocus")
    }

    // For labels starting with a step number like "1.", indents wrapped lines to line up after the number.
    fun indentStepLabel(textView: TextView) {
        val text = textView.text?.toString().orEmpty()
        // Looks for an ASCII or full-width dot in the first four characters only; returns with the
        // text unchanged if there is none.
        val dotIndex = (0 until text.length.coerceAtMost(4))
            .firstOrNull { text[it] == '.' || text[it] == '．' }
            ?: return
        val num = text.substring(0, dotIndex).trim()
        // Example: "1. Open settings" gives num "1"; a non-digit prefix such as "a." leaves the
        // text as it is.
        if (num.isEmpty() || num.any { !it.isDigit() }) return
        val afterDot = dotIndex + 1
        var firstCharIndex = afterDot.coerceAtMost(text.length)
        // Skips the spaces after the dot, so for "1. Open" the prefix is "1. " and wrapped lines
        // line up under "O".
        while (firstCharIndex < text.length && text[firstCharIndex].isWhitespace()) {
            firstCharIndex++
        }
        val prefix = text.substring(0, firstCharIndex)
        val prefixWidthPx = textView.paint.measureText(prefix).roundToInt().coerceAtLeast(0)
        if (prefixWidthPx == 0) return
        val spannable = SpannableString(text)
        // Standard(0, w) leaves the first line unindented and indents every later line by the
        // prefix width.
        spannable.setSpan(
            LeadingMarginSpan.Standard(0, prefixWidthPx),
            0,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }
}
