/*
 * Shows a statement page in a fixed-size, centered, title-less dialog, loading a caller-supplied
 * URL or a default chosen from the device language. onCreate inflates the layout, sets up the
 * window, installs a WebView client and then loads the page. The client keeps http and https
 * navigation inside the WebView and refuses other schemes. bindLifecycle attaches the dialog to an
 * owner's lifecycle and detaches it when the dialog is dismissed.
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
import java.util.Locale

/**
 * A non-null statementUrl replaces the default page; null means getDefaultUrl decides when the
 * dialog is created.
 */
class StatementDialog(
    context: Context,
    private val statementUrl: String? = null
) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = LayoutStatementDialogBinding.inflate(LayoutInflater.from(context))

        // The title feature is removed before content is set, because requesting it after
        // setContentView is not allowed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        Logger.info(TAG, "StatementDialog.onCreate: event=SUPPRESSED_OPERATION_GUARD; windowPresent=${window != null}")
        window?.apply {
            // Below API 30 there is no insetsController, so this log records null for it.
            Logger.info(TAG, "StatementDialog.invoke/onCreate: " +
                "decision=${Build.VERSION.SDK_INT}; " +
                "insetsControllerPresent=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    insetsController != null
                } else {
                    null.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.R }
                }}")
            // API 30 and later hide only the status bar; earlier versions use the whole-window
            // fullscreen flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController?.hide(android.view.WindowInsets.Type.statusBars())
            } else {
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            attributes?.apply {
                // Float pixel sizes are truncated to int, so 492.9 becomes 492.
                width = context.resources.getDimension(R.dimen.dp_480).toInt()
                height = context.resources.getDimension(R.dimen.dp_492).toInt()
            }
            setGravity(Gravity.CENTER)
        }

        binding.webView.setBackgroundColor(Color.TRANSPARENT)
        binding.webView.webViewClient = StatementWebViewClient()

        // The default is resolved in onCreate, not in the constructor, so the locale at the time
        // the dialog is shown is the one that counts.
        val url = statementUrl ?: getDefaultUrl()
        binding.webView.loadUrl(url)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.v("StatementDialog", "onWindowFocusChanged: called, hasFocus = $hasFocus")
    }

    companion object {
        private const val TAG = "StatementDialog"
    }

    /**
     * Observes the owner's lifecycle until dismissal, then unregisters. A null owner binds
     * nothing. The dismiss listener set here replaces any earlier one.
     */
    fun bindLifecycle(owner: LifecycleOwner?): StatementDialog {
        owner?.lifecycle?.let { lifecycle ->
            setOnDismissListener {
                lifecycle.removeObserver(this@StatementDialog)
            }
            lifecycle.addObserver(this)
        }
        return this
    }

    /**
     * Only the language code is compared, so zh-CN and zh-TW both get the Chinese page, while
     * every other language gets the English one.
     */
    fun getDefaultUrl(): String {
        val locale = Locale.getDefault()
        return if (locale.language == "zh") {
            "https://cdn-cn.example/obj/docs/aed20743-4e81-4064-ad86-b5d5213f657d_zh.html"
        } else {
            "https://cdn-sg.example/obj/docs-sg/aed20743-4e81-4064-ad86-b5d5213f657d_en.html"
        }
    }

    /**
     * 自定义 WebViewClient，确保在 WebView 中加载新页面，而不是打开系统浏览器。
     */
    private class StatementWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Logger.debug(TAG, "StatementDialog.shouldOverrideUrlLoading: event=KOTLIN_BRANCH")
            // A null request or URL ends at return false, which lets the WebView load it. For
            // other schemes, true blocks the load and nothing else opens it.
            request?.let {
                val url = it.url
                url?.let { // 这行检查了 request.url 是否为 null
                    val urlString = it.toString()
                    urlString?.let {
                        if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
                            Logger.debug(TAG, "StatementDialog.shouldOverrideUrlLoading: event=BOOLEAN_FAILURE")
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
         * The legacy string callback follows the same rule: null and http/https return false, and
         * all other schemes return true.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.debug(TAG, "StatementDialog.shouldOverrideUrlLoading: event=NULLABLE_GUARD")
            if (url == null) return false // <-- 检查卫哨
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Logger.debug(TAG, "StatementDialog.shouldOverrideUrlLoading: event=BOOLEAN_FAILURE")
                return false
            } else {
                return true
            }
        }
    }
}
