/*
 * Shows the home screen: a welcome line, the cast name, the current network name and a line of
 * agreement links that can be picked with D-pad keys or by touch. onCreate observes network state,
 * protocol events and the cast name. onCreateView inflates the binding, registers a back handler
 * that asks before exiting, fills the content and asks for location permission at most once. Each
 * agreement link is a HighlightSpan, which draws padded text and an optional rounded background,
 * paired with a LinkSpan, whose click opens a StatementDialog. A DividerSpan draws a thin bar
 * between two links. Selection state lives on the spans themselves, so the key, touch and focus
 * handlers all read and reset it through the text's spans.
 */
package com.cyvarel.cast

import android.Manifest
import android.content.pm.PackageManager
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
import android.text.style.ClickableSpan
import android.text.style.ReplacementSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.binding.FragmentHomeBinding
import app.tracker.AppViewModel
import app.tracker.CastEvent
import app.tracker.CastViewModel
import app.tracker.TrackerViewModel
import app.tracker.TrackerViewModelFactory
import app.utils.NetworkUtils
import utils.SharedPrefs
import cast.CastEventListener
import com.cyvarel.cast.dialog.StatementDialog
import com.cyvarel.common.dialog.SimpleDialog
import privacy.AgreementConfig
import privacy.PermissionUtils
import logging.Logger
import screencast.report.ButtonType
import screencast.report.ScreencastReporter
import toast.ToastUtil
import kotlin.math.ceil

class HomeFragment : Fragment() {
    companion object {
        private const val TAG = "HomeFragment"
    }

    /**
     * Set in onCreateView; requireBinding throws if it is read before that.
     */
    private var binding: FragmentHomeBinding? = null
    /**
     * Reset in onCreate and set once a session start event has navigated to the cast screen; it is
     * passed along with every exit-dialog report.
     */
    private var castStarted = false
    /**
     * Scoped to the host activity, so the cast name and protocol events are shared with it. The
     * factory dereferences activity!!, so first access must happen while the fragment is attached.
     */
    private val castViewModel: CastViewModel by activityViewModels {
        TrackerViewModelFactory(activity!!.application)
    }
    /**
     * The provider's invoke looks the view model up in the application component; lazy delays that
     * lookup until onCreate first uses it.
     */
    private val networkViewModel by lazy { NetworkViewModelProvider() }

    private val trackerViewModel: TrackerViewModel by lazy { TrackerViewModelProvider() }

    private fun requireBinding(): FragmentHomeBinding = binding!!

    /**
     * The clickable half of an agreement link. Its selected flag is stored in the paired
     * HighlightSpan, so drawing and key navigation read one shared state.
     */
    inner class LinkSpan(
        private val url: String,
        private val highlight: HighlightSpan
    ) : ClickableSpan() {
        var isSelected: Boolean
            get() = highlight.isSelected
            set(value) {
                highlight.isSelected = value
            }

        /**
         * Clears any key selection before the dialog opens, so the highlight and the hidden
         * divider are reset.
         */
        override fun onClick(widget: View) {
            val tv = widget as? TextView
            if (tv != null) {
                tv.clearLinkSelection()
            }
            StatementDialog(requireContext(), url)
                .bindLifecycle(viewLifecycleOwner)
                .show()
        }

        /**
         * Uses the same color resource that HighlightSpan draws its text with, and drops the
         * default link underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(requireContext(), R.color.color_0056DF)
            ds.isUnderlineText = false
        }
    }

    /**
     * Redraws the link text shifted right by dp_4, with dp_4 of padding on each side, and draws a
     * rounded dp_8-radius background behind it while selected.
     */
    inner class HighlightSpan() : ReplacementSpan() {
        var isSelected: Boolean = false
        private val paddingHorizontal = resources.getDimension(R.dimen.dp_4)
        private val cornerRadius = resources.getDimension(R.dimen.dp_8)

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
            // This is the width of the link characters only; the padding is added around it.
            val textWidth = paint.measureText(text, start, end)
            val originalColor = paint.color

            if (isSelected) {
                val horizontalGap = paddingHorizontal
                // The background is as tall as ascent to descent and is centred on the text's
                // middle. Ascent is negative, so the centre lies above the baseline y. Example:
                // ascent -30, descent 8 and y 100 give centre 89, height 38 and a box from 70 to
                // 108.
                val height = paint.descent() - paint.ascent()
                val center = y + (paint.ascent() + paint.descent()) / 2f
                paint.color = ContextCompat.getColor(requireContext(), R.color.color_FFFFFF_32)
                // The box runs from x to x + textWidth + 2 × padding, exactly the width that
                // getSize reserves.
                canvas.drawRoundRect(
                    x,
                    center - height / 2f,
                    x + (textWidth + horizontalGap * 2f),
                    center + height / 2f,
                    cornerRadius,
                    cornerRadius,
                    paint
                )
            }

            // Text starts after the left padding, so it sits inside the background.
            val textStart = x + paddingHorizontal
            paint.color = ContextCompat.getColor(requireContext(), R.color.color_0056DF)
            canvas.drawText(text, start, end, textStart, y.toFloat(), paint)
            // The paint is shared with the rest of the layout, so its color is restored for later
            // runs.
            paint.color = originalColor
        }

        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            // Reserves the text width plus padding on both sides, rounded up. For example, 50.2 px
            // of text with 4 px of padding gives ceil(58.2) = 59.
            return ceil(paint.measureText(text, start, end) + paddingHorizontal * 2).toInt()
        }
    }

    /**
     * A thin vertical bar that fills the one-character slot between the two links. It is hidden
     * while a link is key-selected.
     */
    inner class DividerSpan : ReplacementSpan() {
        var isVisible: Boolean = true
        private val lineWidth = resources.getDimension(R.dimen.dp_1)
        private val lineHeight = resources.getDimension(R.dimen.dp_8)
        /**
         * Has its own paint, so the bar's color does not depend on the text paint it is handed.
         */
        private val dividerPaint = Paint().apply {
            isAntiAlias = true
            color = Color.argb(77, 255, 255, 255)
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
            // When hidden it still reserves its width through getSize, so the text does not shift
            // when visibility toggles.
            if (!isVisible) {
                return
            }
            val center = y + (paint.ascent() + paint.descent()) / 2f
            // Centres the bar's fractional width inside the whole pixels reserved by getSize. For
            // example, a width of 2.5 gets a 3 px slot and a 0.25 px left offset.
            val left = x + (ceil(lineWidth) - lineWidth) / 2f
            canvas.drawRect(
                left,
                center - lineHeight / 2f,
                left + lineWidth,
                center + lineHeight / 2f,
                dividerPaint
            )
        }

        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            return ceil(lineWidth).toInt()
        }
    }

    /**
     * Unselects every link, shows the dividers again and removes the text selection. invalidate is
     * needed because changing the span flags alone does not repaint.
     */
    private fun TextView.clearLinkSelection() {
        val spannable = text as? Spannable ?: return
        spannable.getSpans(0, spannable.length, LinkSpan::class.java).forEach {
            it.isSelected = false
        }
        spannable.getSpans(0, spannable.length, DividerSpan::class.java).forEach {
            it.isVisible = true
        }
        Selection.removeSelection(spannable)
        invalidate()
    }

    /**
     * Key handler for the agreement text; it returns true when the key is consumed. Links are
     * ordered by their position in the text.
     */
    private fun TextView.handleLinkKey(keyCode: Int, event: KeyEvent): Boolean {
        val spannable = text as? Spannable ?: return false
        val links =
            spannable.getSpans(0, spannable.length, LinkSpan::class.java).sortedWith(
                KeyNavComparator(
                    spannable
                )
            )
        if (links.isEmpty()) {
            return false
        }
        // With a link selected, Enter or centre is consumed on both down and up, but the click
        // fires only on release. With nothing selected the key passes through.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            val selectedLink = links.firstOrNull { it.isSelected } ?: return false
            if (event.action == KeyEvent.ACTION_UP) {
                selectedLink.onClick(this)
            }
            return true
        }

        // Navigation acts only on ACTION_DOWN, which also covers auto-repeat, since repeats arrive
        // as down events.
        if (event.action != KeyEvent.ACTION_DOWN) {
            return false
        }

        val currentIndex = links.indexOfFirst { it.isSelected }
        val targetIndex = when (keyCode) {
            // With nothing selected, left enters at the last link and right or down at the first.
            // With two links, right from index 1 targets 2, which is out of range and returns
            // false, so focus can move off the text.
            KeyEvent.KEYCODE_DPAD_LEFT -> if (currentIndex < 0) links.lastIndex else currentIndex - 1
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN -> if (currentIndex < 0) 0 else currentIndex + 1
            // Up always leaves the links: it clears the selection and, if the host is
            // CastActivity, asks it to show the feedback dialog.
            KeyEvent.KEYCODE_DPAD_UP -> {
                clearLinkSelection()
                (activity as? CastActivity)?.showFeedbackDialog()
                return true
            }
            else -> return false
        }

        if (targetIndex !in links.indices) {
            return false
        }

        // selectLink sorts again with its own comparator; both order by span start, so the index
        // names the same link.
        selectLink(targetIndex)
        return true
    }

    /**
     * Hit-tests LinkSpans by character offset. A down or up on a link is consumed, and only up
     * clicks; every other action returns false.
     */
    private fun TextView.handleLinkTouch(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_UP) {
            return false
        }
        val spannable = text as? Spannable ?: return false
        val currentLayout = layout ?: return false
        // Converts view coordinates into layout coordinates by removing the padding and adding the
        // scroll.
        val touchX = event.x - totalPaddingLeft + scrollX
        val touchY = event.y - totalPaddingTop + scrollY
        val line = currentLayout.getLineForVertical(touchY.toInt())
        val touchedLink =
            spannable.getSpans(0, spannable.length, LinkSpan::class.java).firstOrNull { link ->
                val start = spannable.getSpanStart(link)
                val end = spannable.getSpanEnd(link)
                val lineLeft = currentLayout.getLineLeft(line)
                val lineRight = currentLayout.getLineRight(line)
                val offset = currentLayout.getOffsetForHorizontal(line, touchX)
                // The line-bounds check rejects touches past the drawn ends of the line, where
                // getOffsetForHorizontal would still snap to the nearest character.
                touchX in minOf(lineLeft, lineRight)..maxOf(
                    lineLeft,
                    lineRight
                ) && offset in start until end
            } ?: return false
        if (event.action == MotionEvent.ACTION_UP) {
            touchedLink.onClick(this)
        }
        return true
    }

    /**
     * Links only the first occurrence of linkText; if the text is absent it logs and leaves it
     * unlinked. The HighlightSpan and the LinkSpan cover the same range.
     */
    private fun SpannableString.addAgreementLink(linkText: String, url: String) {
        val start = indexOf(linkText)
        if (start < 0) {
            Logger.f(TAG, "addAgreementLink: link text not found, linkText = $linkText")
            return
        }
        val highlightSpan = HighlightSpan()
        setSpan(
            highlightSpan,
            start,
            start + linkText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSpan(
            LinkSpan(url, highlightSpan),
            start,
            start + linkText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * With a sensitive-permissions URL the line reads: version name, privacy text, a zero-width
     * divider and the sensitive-permissions text. Otherwise a formatted string resource holds the
     * user agreement and privacy texts.
     */
    private fun setupPrivacyText() {
        val privacyUrlText = getString(R.string.privacy_dialog_url_text)
        val sensitiveUrl = AgreementConfig.getSensitiveUrl()
        val textContents: List<Pair<String, String>>
        val spannableString: SpannableString
        if (sensitiveUrl != null) {
            val sensitivePermissionsUrlText = getString(R.string.cast_tv_sensitive_permissions_url_text)
            val context = requireContext()
            // versionName may be null; orEmpty then leaves only the leading space.
            val versionName =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
            textContents = listOf(
                privacyUrlText to "https://docs.example/agreement/privacy_zh.html",
                sensitivePermissionsUrlText to sensitiveUrl,
            )
            spannableString = SpannableString("$versionName $privacyUrlText\u200B$sensitivePermissionsUrlText")
            // the zero-width space marks where the divider between both links is drawn
            val dividerIndex = spannableString.indexOf("\u200B")
            if (dividerIndex >= 0) {
                spannableString.setSpan(DividerSpan(), dividerIndex, dividerIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            val userAgreementUrlText = getString(R.string.user_agreement_url_text)
            textContents = listOf(
                userAgreementUrlText to "https://docs.example/agreement/user_agreement_zh.html",
                privacyUrlText to "https://docs.example/agreement/privacy_zh.html",
            )
            spannableString = SpannableString(getString(R.string.cast_illustrate_3, userAgreementUrlText, privacyUrlText))
        }
        // Listing order here does not affect navigation, which sorts links by their start
        // position.
        textContents.forEach { (linkText, url) ->
            spannableString.addAgreementLink(linkText, url)
        }
        requireBinding().agreementsText.run {
            setText(spannableString)
            // LinkMovementMethod makes the clickable spans respond to input. The key and touch
            // listeners set below run before the view's own handling and can consume events first.
            movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight hides the default tint of Selection.setSelection, leaving
            // the HighlightSpan background as the only mark.
            setHighlightColor(Color.TRANSPARENT)
            // Losing focus clears the selection, so no link stays highlighted off-focus.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    clearLinkSelection()
                }
            }
            setOnKeyListener { _, keyCode, event -> handleLinkKey(keyCode, event) }
            setOnTouchListener { _, event -> handleLinkTouch(event) }
        }
    }

    /**
     * Shows the cast name's current value; later changes arrive through the observer set in
     * onCreate.
     */
    private fun setupContent() {
        requireBinding().illustrateText.text = context?.getString(R.string.welcome)
        requireBinding().castNameText.text = castViewModel.castNameLiveData.value
        setupPrivacyText()
    }

    /**
     * Tied to viewLifecycleOwner, so the callback goes away with the view. It is always enabled,
     * so back never leaves directly: "stay" dismisses the dialog, and "exit" finishes the
     * activity.
     */
    private fun registerBackHandler() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Logger.e(TAG, "OnBackPressedCallback handleOnBackPressed: called; event=SUPPRESSED_OPERATION_GUARD")
                    context?.let { ctx ->
                        SimpleDialog(ctx)
                            .bindLifecycle(this@HomeFragment)
                            .withTitle(getString(R.string.whether_exit_pico_cast))
                            .withPositiveButton(getString(R.string.stay)) { dialog, _ ->
                                dialog.dismiss()
                                ScreencastReporter.getInstance(Any()).clickExitAppPopup(
                                    castStarted,
                                    ButtonType.Cancel
                                )
                            }
                            .withNegativeButton(getString(R.string.exit)) { dialog, _ ->
                                (dialog as SimpleDialog).setOnDismissListener {
                                    requireActivity().finish()
                                }
                                dialog.dismiss()
                                ScreencastReporter.getInstance(Any()).clickExitAppPopup(
                                    castStarted,
                                    ButtonType.Agree
                                )
                            }.show()
                        // Reports that the popup was shown, together with whether a cast has
                        // started.
                        ScreencastReporter.getInstance(Any()).showExitAppPopup(castStarted)
                    }
                }
            })
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Without fine location permission, a no-permission text replaces the SSID. On Q and above the
     * SSID is read through updateWifiTextQ.
     */
    private fun refreshWifiName() {
        if (!hasLocationPermission()) {
            requireBinding().wifiNameText.text = getString(R.string.no_permission_wifi_name)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            updateWifiTextQ()
        } else {
            updateWifiText()
        }
    }

    /**
     * Prompts at most once per stored preferences: the flag is saved before the request, so a
     * denial is never asked again. On Q and above it goes through requestBackgroundLocation.
     */
    private fun requestLocationPermission() {
        if (hasLocationPermission()) {
            return
        }
        val sp = SharedPrefs.getInstance(requireContext().applicationContext)
        if (sp.getBoolean("location_permission_requested", false)) {
            return
        }
        sp.putBoolean("location_permission_requested", true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionUtils.requestBackgroundLocation(this)
        } else {
            PermissionUtils.requestLocationPermission(this)
        }
    }

    /**
     * Selects one link by index in position order and hides every divider. It also sets the text
     * selection to the link's range.
     */
    private fun TextView.selectLink(targetIndex: Int) {
        val spannable = text as? Spannable ?: return
        val links =
            spannable.getSpans(0, spannable.length, LinkSpan::class.java).sortedWith(
                SelectLinkComparator(
                    spannable
                )
            )
        val targetLink = links.getOrNull(targetIndex) ?: return
        // Compares by identity, so only the target ends up selected and the others are cleared.
        links.forEach { it.isSelected = it === targetLink }
        spannable.getSpans(0, spannable.length, DividerSpan::class.java).forEach {
            it.isVisible = false
        }
        Selection.setSelection(
            spannable,
            spannable.getSpanStart(targetLink),
            spannable.getSpanEnd(targetLink)
        )
        invalidate()
    }

    private fun updateEthernetText() {
        Logger.e(TAG, "updateEthernetText: called, HomeFragment = $this")
        context?.let {
            requireBinding().wifiNameText.text = it.getString(R.string.ethernet_connect)
        }
    }

    private fun updateNoneWifiText() {
        Logger.e(TAG, "updateNoneWifiText: called, HomeFragment = $this")
        context?.let {
            requireBinding().wifiNameText.text = it.getString(R.string.unconnected)
        }
    }

    private fun updateWifiText() {
        Logger.e(TAG, "updateWifiText: called, HomeFragment = $this")
        requireBinding().wifiNameText.text = NetworkUtils.getWifiSsid()
    }

    /**
     * Prefers the SSID from the transport info and falls back to getWifiSsid when that is null or
     * empty.
     */
    private fun updateWifiTextQ() {
        val ssid = NetworkUtils.getWifiSsidFromTransport()
        if (ssid.isNullOrEmpty()) { Logger.e(TAG, "HomeFragment.updateWifiTextQ: branch=then; action=external_effect")
            requireBinding().wifiNameText.text = NetworkUtils.getWifiSsid()
        } else { Logger.e(TAG, "HomeFragment.updateWifiTextQ: branch=else; action=external_effect")
            requireBinding().wifiNameText.text = ssid
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.e(TAG, "onPause: called")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to PermissionUtils along with this fragment.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        Logger.e(TAG, "onResume: called")
        // Rechecks the network on every resume; the result arrives through networkStateLiveData,
        // observed in onCreate.
        networkViewModel.checkNetworkState()
        trackerViewModel.reportShowHomePage()
    }

    override fun onStart() {
        super.onStart()
        Logger.e(TAG, "onStart: called")
    }

    override fun onStop() {
        super.onStop()
        Logger.e(TAG, "onStop: called")
    }

    /**
     * The observers use the fragment as lifecycle owner, not the view. LiveData delivers only once
     * the owner is started, by which time onCreateView has set the binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        castStarted = false
        networkViewModel.networkStateLiveData.observe(this) { networkState ->
            Logger.q(TAG, "HomeFragment.onChanged: networkState=$networkState")
            when (networkState) {
                // Wi-Fi refreshes the SSID; Ethernet and every other state show fixed texts.
                AppViewModel.NetworkState.Wifi -> refreshWifiName()
                AppViewModel.NetworkState.Ethernet -> updateEthernetText()
                else -> updateNoneWifiText()
            }
        }
        castViewModel.protocolEventLiveData.observe(this) { event ->
            when (event) {
                is CastEvent.CaseEvent -> {
                    Logger.e(TAG, "case Protocol.Tips")
                    val tips = when (event.caseType) {
                        CastEventListener.MimeError.CASE_UNSUPPORTED_MIME -> {
                            getString(R.string.tips_for_unsupported)
                        }
                    }
                    ToastUtil.show(tips)
                }

                is CastEvent.SessionStartEvent -> {
                    Logger.e(TAG, "case Protocol.Start")
                    // After navigating it sets castStarted, so later exit-dialog reports carry it.
                    findNavController().navigate(R.id.cast_fragment)
                    castStarted = true
                }
                else -> {}
            }
        }
        castViewModel.castNameLiveData.observe(this) { name ->
            requireBinding().castNameText.text = name
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.e(TAG, "onCreateView: called, HomeFragment = $this")
        // The binding must exist before setupContent, which writes to its views.
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        registerBackHandler()
        setupContent()
        requestLocationPermission()
        return requireBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.e(TAG, "onDestroy: called")
    }
}
