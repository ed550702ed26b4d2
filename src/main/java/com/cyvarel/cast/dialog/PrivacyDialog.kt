/*
 * Shows a privacy consent dialog whose body text holds a policy link. It reports the user's choice
 * through ClickListener after the dialog is dismissed. createLinkText puts two spans on the same
 * range of the link text: a HighlightSpan that draws it and a PolicyUrlSpan that handles clicks.
 * When the body gains or loses focus, setLinkHighlight finds the PolicyUrlSpan and toggles the
 * HighlightSpan it holds. Clicking the link opens a statement dialog. That dialog gets a factory
 * which rebuilds this dialog with the same listener.
 */
package com.cyvarel.cast.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ReplacementSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.binding.PrivacyDialogBinding
import com.cyvarel.cast.R
import com.cyvarel.common.dialog.BaseDialog
import logging.Logger
import kotlin.math.ceil

class PrivacyDialog(context: Context) : BaseDialog(context) {

    companion object

    /**
     * May be null; every callback uses a safe call, so nothing is reported when it is unset.
     */
    private var clickListener: ClickListener? = null

    // Marks the policy link text inside the full privacy text with the highlight and link spans.
    private fun createLinkText(privacyText: String, privacyUrl: String): SpannableString? {
        val spannableString = SpannableString(privacyText)
        // Only the first occurrence is linked. If the link text is missing, null is returned and
        // the body text is set to null.
        val linkStart = privacyText.indexOf(privacyUrl)
        if (linkStart < 0) return null

        val linkEnd = linkStart + privacyUrl.length
        val policySpan = HighlightSpan()
        // The same HighlightSpan instance goes to the link span, so a click or focus change can
        // switch its frame.
        val policyUrlSpan = PolicyUrlSpan(context, "https://static.example/legal/privacy_policy_zh.html", policySpan)
        spannableString.setSpan(policySpan, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(policyUrlSpan, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Stores the listener and returns this for chaining.
     */
    fun setClickListener(clickListener: ClickListener?): PrivacyDialog {
        this.clickListener = clickListener
        return this
    }

    /**
     * An inner class, so the click handler can read the enclosing dialog's current clickListener.
     */
    inner class PolicyUrlSpan(
        private val spanContext: Context,
        url: String,
        private val policySpan: HighlightSpan
    ) : URLSpan(url) {

        fun setHighlight(highlighted: Boolean) {
            policySpan.setHighlighted(highlighted)
        }

        // Opens the privacy statement; it can recreate this dialog with the same listener.
        override fun onClick(widget: View) {
            // Clears the frame first, then hands showDialog a statement dialog with a lambda that
            // builds a fresh PrivacyDialog carrying the same listener.
            val tv = widget as? TextView
            tv?.let { setLinkHighlight(it, false) }
            showDialog(
                PrivacyStatementDialog(spanContext) {
                    PrivacyDialog(spanContext).setClickListener(clickListener)
                }
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Gives the link the blue colour without the default underline.
            ds.color = ContextCompat.getColor(spanContext, R.color.color_529DFF)
            ds.isUnderlineText = false
        }
    }

    /**
     * Acts on the first PolicyUrlSpan only, and returns quietly when the text is not Spannable or
     * has no such span.
     */
    private fun setLinkHighlight(tv: TextView, selected: Boolean) {
        val spannable = tv.text as? Spannable ?: return
        val span = spannable.getSpans(0, spannable.length, PolicyUrlSpan::class.java).firstOrNull() ?: return
        span.setHighlight(selected)
        if (selected) {
            // LinkMovementMethod uses the selection to decide which link a key press opens, so
            // selecting the span's range makes the link active.
            Selection.setSelection(spannable, spannable.getSpanStart(span), spannable.getSpanEnd(span))
        } else {
            Selection.removeSelection(spannable)
        }
        // Redraws the view, because changing state inside a span does not trigger a redraw by
        // itself.
        tv.invalidate()
    }

    // Draws the link text with padding and, when highlighted, a white and orange rounded frame around it.
    inner class HighlightSpan : ReplacementSpan() {
        /**
         * The dimensions are read once, when the span is created with the dialog's context.
         */
        private val paddingH = context.resources.getDimension(R.dimen.dp_4)
        private val paddingV = context.resources.getDimension(R.dimen.dp_2)
        private val cornerRadius = context.resources.getDimension(R.dimen.dp_6)
        private val outerStrokeWidth = context.resources.getDimension(R.dimen.dp_4)
        private val strokeWidth = context.resources.getDimension(R.dimen.dp_2)

        private var highlighted = false
        fun setHighlighted(value: Boolean) {
            highlighted = value
        }

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            val textWidth = paint.measureText(text, start, end)
            // Span width is the text width plus padding on both sides, rounded up. Example: 100.3
            // px text with 4 px padding gives 108.3, reported as 109.
            return ceil(textWidth + paddingH * 2).toInt()
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val textWidth = paint.measureText(text, start, end)
            val originalColor = paint.color
            val originalStyle = paint.style
            val originalStrokeWidth = paint.strokeWidth

            // Insets the rectangle by half the outer stroke so the stroke stays inside the span.
            // Top and bottom are also clamped to the line's bounds.
            val rectLeft = x + outerStrokeWidth / 2f
            val rectRight = x + textWidth + paddingH * 2f - outerStrokeWidth / 2f
            val rectTop = maxOf((y + paint.ascent()) - paddingV, top + outerStrokeWidth / 2f)
            val rectBottom = minOf((y + paint.descent()) + paddingV, bottom - outerStrokeWidth / 2f)

            // Draws a wide white stroke, then a narrower orange one on the same rectangle, so the
            // orange line has a white edge on each side.
            if (highlighted) {
                paint.style = Paint.Style.STROKE
                paint.color = Color.WHITE
                paint.strokeWidth = outerStrokeWidth
                canvas.drawRoundRect(rectLeft, rectTop, rectRight, rectBottom, cornerRadius, cornerRadius, paint)

                paint.color = 0xFFFFA800.toInt()
                paint.strokeWidth = strokeWidth
                canvas.drawRoundRect(rectLeft, rectTop, rectRight, rectBottom, cornerRadius, cornerRadius, paint)
            }

            paint.style = Paint.Style.FILL
            paint.color = ContextCompat.getColor(context, R.color.color_529DFF)
            // The text starts after the left padding, on the line's baseline y.
            canvas.drawText(text, start, end, x + paddingH, y.toFloat(), paint)

            // The paint is shared with the rest of the line, so its colour, style and stroke width
            // are put back.
            paint.color = originalColor
            paint.style = originalStyle
            paint.strokeWidth = originalStrokeWidth
        }
    }

    override fun onBackPressed() {
        // Back counts as cancel; the listener is set just before dismiss so onCancel fires after
        // the dialog closes.
        setOnDismissListener { clickListener?.onCancel() }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PrivacyDialogBinding.inflate(LayoutInflater.from(context))

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)

        window?.let { w ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                w.insetsController?.hide(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            w.setGravity(Gravity.CENTER)
        }
        val text = context.getString(R.string.privacy_dialog_text)
        val urlText = context.getString(R.string.privacy_dialog_url_text)
        binding.bodyText.text = createLinkText(text, urlText)
        binding.bodyText.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the selection background, leaving HighlightSpan's frame as
        // the only focus mark.
        binding.bodyText.highlightColor = Color.TRANSPARENT

        binding.negativeButton.setOnClickListener {
            // Each button sets its own dismiss listener right before dismissing, and that listener
            // decides whether onCancel or onConfirm is called.
            setOnDismissListener { clickListener?.onCancel() }
            dismiss()
        }
        binding.positiveButton.setOnClickListener {
            setOnDismissListener { clickListener?.onConfirm() }
            dismiss()
        }
        // Focus on the body text turns the link frame on, and losing focus turns it off.
        binding.bodyText.setOnFocusChangeListener { _, hasFocus ->
            setLinkHighlight(binding.bodyText, hasFocus)
        }
        // D-pad down leaves the link and moves focus to the confirm button.
        binding.bodyText.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                setLinkHighlight(binding.bodyText, false)
                binding.positiveButton.requestFocus()
                return@setOnKeyListener true
            }
            false
        }
        // The dialog opens with focus on confirm, and touches outside it do not close it.
        binding.positiveButton.requestFocus()
        setCanceledOnTouchOutside(false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.logger.e("PrivacyDialog", "onWindowFocusChanged: called, hasFocus = $hasFocus")
    }

    interface ClickListener {
        fun onConfirm()

        fun onCancel()
    }
}
