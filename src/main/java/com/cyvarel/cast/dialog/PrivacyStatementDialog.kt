/*
 * Shows a privacy statement page in a fixed-size, centered, title-less dialog whose WebView loads
 * one fixed HTTPS address. If a factory for a return dialog is supplied, a back press hands
 * control to the dialog it builds and outside taps no longer cancel. Without a factory, back
 * presses behave as in the base dialog. The nested client keeps http and https navigation inside
 * the WebView and declines every other scheme. bindLifecycle ties the dialog to an owner's
 * lifecycle until it is dismissed.
 */
package com.cyvarel.cast.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LifecycleOwner
import app.binding.LayoutStatementDialogBinding
import com.cyvarel.cast.R
import com.cyvarel.common.dialog.BaseDialog
import logging.Logger

/**
 * returnDialogFactory is optional; when it is null the dialog has no return target and acts like a
 * plain BaseDialog on back presses and outside taps.
 */
class PrivacyStatementDialog(
    context: Context,
    private val returnDialogFactory: (() -> BaseDialog)? = null
) : BaseDialog(context) {

    override fun onBackPressed() {
        // The factory runs on every back press, so each press builds a fresh dialog instead of
        // reusing an earlier one.
        val dialog = returnDialogFactory?.invoke()
        if (dialog != null) {
            replaceWith(dialog)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = LayoutStatementDialogBinding.inflate(LayoutInflater.from(context))

        // The no-title feature has to be requested before setContentView, because window features
        // cannot change once content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        // With a return target, outside taps are ignored, so the only way out is through
        // onBackPressed and its replacement dialog.
        if (returnDialogFactory != null) {
            setCanceledOnTouchOutside(false)
        }
        Logger.info(TAG, "PrivacyStatementDialog.onCreate: event=SUPPRESSED_OPERATION_GUARD; windowPresent=${window != null}")
        window?.apply {
            // insetsController exists only from API 30, so on older versions this log records null
            // for it.
            Logger.info(TAG, "PrivacyStatementDialog.invoke/onCreate: " +
                "decision=${Build.VERSION.SDK_INT}; " +
                "insetsControllerPresent=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    insetsController != null
                } else {
                    null.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.R }
                }}")
            // From API 30 only the status bar is hidden, through the insets controller; older
            // versions fall back to the fullscreen window flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController?.hide(android.view.WindowInsets.Type.statusBars())
            } else {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            attributes?.apply {
                // getDimension returns pixels as a float and toInt truncates, so 720.8 becomes
                // 720.
                width = context.resources.getDimension(R.dimen.dp_480).toInt()
                height = context.resources.getDimension(R.dimen.dp_492).toInt()
            }
            setGravity(Gravity.CENTER)
        }

        // The WebView's default background is opaque; a transparent one lets the dialog layout
        // show behind the page.
        binding.webView.setBackgroundColor(Color.TRANSPARENT)
        binding.webView.webViewClient = PrivacyWebViewClient()
        // The address is fixed; unlike StatementDialog, no locale and no caller-supplied URL is
        // consulted.
        binding.webView.loadUrl("https://cdn-cn.example/obj/docs/4816de07-c155-4fcd-b177-cf5ebbe7cc23_zh.html")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.v("PrivacyStatementDialog", "onWindowFocusChanged: called, hasFocus = $hasFocus")
    }

    companion object {
        private const val TAG = "PrivacyStatementDialog"
    }

    /**
     * Registers the dialog as an observer of the owner's lifecycle and removes it again on
     * dismiss. With a null owner nothing is bound, and the same instance is still returned for
     * chaining. Setting the dismiss listener replaces any listener that was set earlier.
     */
    fun bindLifecycle(owner: LifecycleOwner?): PrivacyStatementDialog {
        owner?.lifecycle?.let { lifecycle ->
            setOnDismissListener {
                lifecycle.removeObserver(this@PrivacyStatementDialog)

            }
            lifecycle.addObserver(this)
        }
        return this
    }

    /**
     * 自定义 WebViewClient，确保在 WebView 中加载新页面，而不是打开系统浏览器。
     */
    private class PrivacyWebViewClient : WebViewClient() {
        /**
         * 这是处理 URL 重定向的主要方法。
         * 返回 true 表示应用程序自己处理该 URL。
         * 返回 false 表示让 WebView 去处理该 URL。
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Logger.debug(TAG, "PrivacyStatementDialog.shouldOverrideUrlLoading: event=KOTLIN_BRANCH")
            // A null request or url falls through to the final return false, which lets the
            // WebView handle the load itself. http and https links stay in the WebView. Any other
            // scheme returns true, so the WebView does not load it and nothing here opens it
            // elsewhere.
            request?.let {
                val url = it.url
                url?.let { // 这行检查了 request.url 是否为 null
                    val urlString = it.toString()
                    urlString?.let {
                        if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
                            Logger.debug(
                                TAG,
                                "PrivacyStatementDialog.shouldOverrideUrlLoading: event=BOOLEAN_FAILURE"
                            )
                            return false
                        } else {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * 这是处理 URL 重定向的旧版方法 (兼容性)。
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Older string-based callback that applies the same rule. A null URL or an http/https
            // URL returns false and loads in place; anything else returns true and is dropped.
            Logger.debug(TAG, "PrivacyStatementDialog.shouldOverrideUrlLoading: event=NULLABLE_GUARD")
            if (url == null) return false // <-- 检查卫哨
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Logger.debug(TAG, "PrivacyStatementDialog.shouldOverrideUrlLoading: event=BOOLEAN_FAILURE")
                return false
            } else {
                return true
            }
        }
    }
}
