/*
 * Shows a feedback menu in which each problem row submits collected logs, dismisses the dialog at
 * once, and later reports the outcome on the main thread with a success toast or a LogDialog
 * holding the logs. Callers set enterPage and the listeners through chained setters, then call
 * show(). onCreate inflates the binding, sizes the window and wires each row to a companion
 * handler that receives the dialog explicitly. When enterPage is set, ScreencastReporter gets a
 * page-shown event, a click event per category and a success event from the submit callback.
 * Repeated up-key releases while the statement tips are visible reveal the device id, which
 * AppViewModel feeds into the layout.
 */
package com.cyvarel.cast.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.cyvarel.cast.R
import com.cyvarel.common.BaseApplication
import com.cyvarel.common.dialog.BaseDialog
import app.binding.FeedbackDialogBinding
import g5.FeedbackTracker
import app.tracker.AppViewModel
import app.context.AppContextProvider
import logging.Logger
import toast.ToastUtil
import screencast.report.EnterPage
import screencast.report.FeedbackType
import screencast.report.ScreencastReporter
import app.ext.gone
import app.ext.visible

/**
 * Lists feedback categories. Each click submits logs through Logger.submitFeedback, dismisses the
 * dialog and, when enterPage is set, reports to ScreencastReporter. Setters return this so they
 * can be chained before show().
 */
class FeedbackDialog(
  context: Context
) : BaseDialog(context) {
  /**
   * Null until onCreate inflates the layout; the binding getter throws if it is read before that.
   */
  private var _binding: FeedbackDialogBinding? = null

  /**
   * Counts up-key releases made while statementTipsText is visible. It is never reset here, so
   * after the tenth release (count 10) every later release keeps didText visible.
   */
  var tipsCount = 0
  // Reveals the device id once the up key was pressed ten times while the statement tips are shown.
  fun checkDidTips() {
    if (tipsCount >= 10) {
        Logger.info("FeedbackDialog", "FeedbackDialog.checkDidTipsNum: branch=then; action=external_effect")
        binding.didText.visible()
    }
  }
  /**
   * Null means no ScreencastReporter events are sent; logs are still submitted on every category
   * click.
   */
  private var enterPage: EnterPage? = null

  private var statementListener: View.OnClickListener? = null
  private var otherListener: View.OnClickListener? = null

  /**
   * Main-looper handler, so the success toast and failure LogDialog are built on the UI thread
   * whatever thread the submitFeedback callback runs on.
   */
  private val handler = Handler(Looper.getMainLooper())

  /**
   * Resolved on first access from the application component; the cast requires the app context to
   * be a BaseApplication.
   */
  val appViewModel: AppViewModel by lazy {
    (AppContextProvider.getContext() as BaseApplication).component.get(AppViewModel::class.java)
  }

  val binding: FeedbackDialogBinding
    get() = _binding!!

  /**
   * Lifecycle owner for the device id observer; onStart starts it and onStop stops it, and
   * LiveData delivers updates only while its owner is active.
   */
  val tracker: FeedbackTracker by lazy {
    FeedbackTracker()
  }

  companion object {
    /**
     * Shows the statement tips while statementFrame holds focus; dispatchKeyEvent only advances
     * tipsCount while they are visible.
     */
    private fun onStatementFocusChange(dialog: FeedbackDialog, v: View, hasFocus: Boolean) {
      Logger.info("FeedbackDialog", "FeedbackDialog.invoke: hasFocus=$hasFocus")
      if (hasFocus) dialog.binding.statementTipsText.visible() else dialog.binding.statementTipsText.gone()
    }
    /**
     * Applies the same show and hide rule to pointer hover; returning false leaves the hover event
     * unconsumed so default handling still runs.
     */
    private fun onStatementHover(dialog: FeedbackDialog, v: View, event: MotionEvent?): Boolean {
      Logger.info("FeedbackDialog", "FeedbackDialog.invoke: decision=${event?.action}")
      when (event?.action) {
        MotionEvent.ACTION_HOVER_ENTER -> dialog.binding.statementTipsText.visible()
        MotionEvent.ACTION_HOVER_EXIT -> dialog.binding.statementTipsText.gone()
      }
      Logger.warn("FeedbackDialog", "FeedbackDialog.invoke: event=BOOLEAN_FAILURE")
      return false
    }
    /**
     * Forwards to the caller's statement listener, if any, before dismissing; no logs are
     * submitted for this row.
     */
    private fun onStatementClick(dialog: FeedbackDialog, v: View) {
      Logger.info("FeedbackDialog", "onCreate: flStatement onClick called")
      dialog.statementListener?.onClick(v)
      dialog.dismiss()
    }
    /**
     * The click event is reported right away, after the dismiss, while the success event is
     * reported only from the callback once submission succeeds. On failure the log dialog is shown
     * instead.
     */
    private fun onConnectClick(dialog: FeedbackDialog, v: View) {
      Logger.info("FeedbackDialog", "onCreate: tvConnectProblem onClick called")
      Logger.submitFeedback("Connection issue") { success ->
        Logger.debug("FeedbackDialog", "FeedbackDialog.invoke/onClick: success=${success}; enterPagePresent=${(if (success) (dialog.enterPage != null) else null)}")
        if (success) {
          dialog.postSuccessToast()
          dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedbackSuccess(page, FeedbackType.UnableToConnect) }
        } else {
          dialog.postFailureDialog()
        }
      }
      // Dismisses without waiting for the callback. The callback still reaches this dialog through
      // the dialog parameter, and uses its context for toasts.
      dialog.dismiss()
      Logger.debug("FeedbackDialog", "FeedbackDialog.invoke: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(dialog.enterPage != null)}")
      dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedback(page, FeedbackType.UnableToConnect) }
    }
    /**
     * Same flow as onConnectClick, with the label Search issue and FeedbackType.SearchFail.
     */
    private fun onSearchClick(dialog: FeedbackDialog, v: View) {
      Logger.info("FeedbackDialog", "onCreate: tvSearchProblem onClick called")
      Logger.submitFeedback("Search issue") { success ->
        Logger.debug("FeedbackDialog", "FeedbackDialog.invoke/onClick: success=${success}; enterPagePresent=${(if (success) (dialog.enterPage != null) else null)}")
        if (success) {
          dialog.postSuccessToast()
          dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedbackSuccess(page, FeedbackType.SearchFail) }
        } else {
          dialog.postFailureDialog()
        }
      }
      dialog.dismiss()
      Logger.debug("FeedbackDialog", "FeedbackDialog.invoke: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(dialog.enterPage != null)}")
      dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedback(page, FeedbackType.SearchFail) }
    }
    /**
     * Same flow, with Playback issue and FeedbackType.PlayLag.
     */
    private fun onPlayClick(dialog: FeedbackDialog, v: View) {
      Logger.info("FeedbackDialog", "onCreate: tvPlayProblem onClick called")
      Logger.submitFeedback("Playback issue") { success ->
        Logger.debug("FeedbackDialog", "FeedbackDialog.invoke/onClick: success=${success}; enterPagePresent=${(if (success) (dialog.enterPage != null) else null)}")
        if (success) {
          dialog.postSuccessToast()
          dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedbackSuccess(page, FeedbackType.PlayLag) }
        } else {
          dialog.postFailureDialog()
        }
      }
      dialog.dismiss()
      Logger.debug("FeedbackDialog", "FeedbackDialog.invoke: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(dialog.enterPage != null)}")
      dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedback(page, FeedbackType.PlayLag) }
    }
    private fun onPictureClick(dialog: FeedbackDialog, v: View) {
      Logger.info("FeedbackDialog", "onCreate: tvPictureProblem onClick called")
      Logger.submitFeedback("Picture issue") { success ->
        Logger.debug("FeedbackDialog", "FeedbackDialog.invoke/onClick: success=${success}; enterPagePresent=${(if (success) (dialog.enterPage != null) else null)}")
        if (success) {
          dialog.postSuccessToast()
          dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedbackSuccess(page, FeedbackType.AbnormalScene) }
        } else {
          dialog.postFailureDialog()
        }
      }
      dialog.dismiss()
      Logger.debug("FeedbackDialog", "FeedbackDialog.invoke: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(dialog.enterPage != null)}")
      dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedback(page, FeedbackType.AbnormalScene) }
    }
    private fun onInterruptClick(dialog: FeedbackDialog, v: View) {
      Logger.info("FeedbackDialog", "onCreate: tvInterruptProblem onClick called")
      Logger.submitFeedback("Interruption issue") { success ->
        Logger.debug("FeedbackDialog", "FeedbackDialog.invoke/onClick: success=${success}; enterPagePresent=${(if (success) (dialog.enterPage != null) else null)}")
        if (success) {
          dialog.postSuccessToast()
          dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedbackSuccess(page, FeedbackType.Interrupt) }
        } else {
          dialog.postFailureDialog()
        }
      }
      dialog.dismiss()
      Logger.debug("FeedbackDialog", "FeedbackDialog.invoke: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(dialog.enterPage != null)}")
      dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedback(page, FeedbackType.Interrupt) }
    }
    /**
     * Only the success outcome is handled here: neither a toast nor a LogDialog appears for either
     * result. The caller's other listener runs before dismiss.
     */
    private fun onOtherClick(dialog: FeedbackDialog, v: View) {
      Logger.info("FeedbackDialog", "onCreate: tvOtherProblem onClick called")
      Logger.submitFeedback("Other issue") { success ->
        if (success) {
          Logger.debug("FeedbackDialog", "FeedbackDialog.invoke: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(dialog.enterPage != null)}")
          dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedbackSuccess(page, FeedbackType.Other) }
        }
      }
      dialog.otherListener?.onClick(v)
      dialog.dismiss()
      Logger.debug("FeedbackDialog", "FeedbackDialog.invoke: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(dialog.enterPage != null)}")
      dialog.enterPage?.let { page -> ScreencastReporter.getInstance(Any()).sendCustomerFeedback(page, FeedbackType.Other) }
    }
    /**
     * show() must come before setLogText, because LogDialog inflates its binding in onCreate,
     * which show() triggers. The logs are cleared only after they have been copied into the
     * dialog.
     */
    private fun showFailureDialog(dialog: FeedbackDialog) {
      val logDialog = LogDialog(dialog.context)
      logDialog.show()
      logDialog.setLogText(Logger.collectLogs())
      Logger.clearLogs()
      ToastUtil.show(dialog.context.getString(R.string.feedback_failed))
    }
    private fun showSuccessToast(dialog: FeedbackDialog) {
      ToastUtil.show(dialog.context.getString(R.string.feedback_success))
    }
    /**
     * Stops the owner's lifecycle from holding this dialog once it is dismissed.
     */
    private fun unbindOnDismiss(lifecycle: Lifecycle, feedbackDialog: FeedbackDialog, dialog: DialogInterface): Unit {
      lifecycle.removeObserver(feedbackDialog)
    }
  }

  fun setEnterPage(enterPage: EnterPage?) = apply {
    this.enterPage = enterPage
  }

  fun setStatementListener(listener: View.OnClickListener) = apply {
    statementListener = listener
  }

  fun setOtherListener(listener: View.OnClickListener) = apply {
    otherListener = listener
  }

  /**
   * A null owner, or an owner without a lifecycle, changes nothing. Otherwise the dialog observes
   * the lifecycle and removes itself on dismiss; setOnDismissListener replaces any dismiss
   * listener set earlier.
   */
  fun bindLifecycle(owner: LifecycleOwner?) = apply {
    owner?.lifecycle?.let { lifecycle ->
      setOnDismissListener {
        unbindOnDismiss(lifecycle, this, it)
      }
      lifecycle.addObserver(this)
    }
  }

  private fun postFailureDialog() {
    handler.post { showFailureDialog(this) }
  }

  /**
   * Only ACTION_UP is counted, so a key held down with repeats adds one. The event always
   * continues to super, so focus navigation is unaffected.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_UP) {
      if (binding.statementTipsText.isVisible) {
          tipsCount += 1
          Logger.info("FeedbackDialog", "FeedbackDialog.dispatchKeyEvent: branch=then; action=external_effect")
          checkDidTips()
      }
    }
    return super.dispatchKeyEvent(event)
  }

  private fun postSuccessToast() {
    handler.post { showSuccessToast(this) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Inflated before setContentView and before any listener wiring, since everything below reads
    // binding.
    _binding = FeedbackDialogBinding.inflate(LayoutInflater.from(context))
    // Window features must be requested before content is set, so this call stays above
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(binding.root)
    Logger.debug("FeedbackDialog", "FeedbackDialog.onCreate: event=SUPPRESSED_OPERATION_GUARD; windowPresent=${(window != null)}")
    window?.let {
      Logger.debug("FeedbackDialog", "FeedbackDialog.invoke/onCreate: decision=${Build.VERSION.SDK_INT}; insetsControllerPresent=${(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) (it.insetsController != null) else null)}")
      // Android R and later hide the status bar through the insets controller; older versions use
      // the fullscreen window flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        it.insetsController?.hide(WindowInsets.Type.statusBars())
      } else {
        it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
      }
      // getDimension returns pixels as a float; toInt truncates any fractional part.
      it.attributes?.apply {
        width = it.context.resources.getDimension(R.dimen.dp_480).toInt()
        height = it.context.resources.getDimension(R.dimen.dp_492).toInt()
      }
      it.setGravity(Gravity.CENTER)
    }

    binding.statementFrame.setOnFocusChangeListener { v, hasFocus ->
      onStatementFocusChange(this, v, hasFocus)
    }
    binding.statementFrame.setOnHoverListener { v, event ->
      onStatementHover(this, v, event)
    }
    binding.statementFrame.setOnClickListener { v ->
      onStatementClick(this, v)
    }

    binding.searchProblemText.setOnClickListener { v ->
      onSearchClick(this, v)
    }
    // Initial focus lands on the search row, even in touch mode, so D-pad navigation starts there.
    binding.searchProblemText.requestFocus()
    binding.searchProblemText.requestFocusFromTouch()

    binding.connectProblemText.setOnClickListener { v ->
      onConnectClick(this, v)
    }

    binding.interruptProblemText.setOnClickListener { v ->
      onInterruptClick(this, v)
    }

    binding.pictureProblemText.setOnClickListener { v ->
      onPictureClick(this, v)
    }

    binding.playProblemText.setOnClickListener { v ->
      onPlayClick(this, v)
    }

    binding.otherProblemText.setOnClickListener { v ->
      onOtherClick(this, v)
    }

    // Rewrites didText on every device id change; in this code the view only becomes visible
    // through checkDidTips.
    appViewModel.deviceIdLiveData.observe(tracker, object : Observer<String> {
      @SuppressLint("SetTextI18n")
      override fun onChanged(did: String) {
        binding.didText.text = "Did: $did"
      }
    })
    Logger.debug("FeedbackDialog", "FeedbackDialog.onCreate: event=SUPPRESSED_OPERATION_GUARD; enterPagePresent=${(enterPage != null)}")
    // onCreate runs once per dialog, so calling setEnterPage after show() misses this event but
    // still affects the click reports.
    enterPage?.let { page -> ScreencastReporter.getInstance(Any()).showCustomerFeedbackPage(page) }
  }

  override fun onStart() {
    super.onStart()
    // Paired with tracker.stop() in onStop, so the device id observer follows the dialog's started
    // state.
    tracker.start()
  }

  override fun onStop() {
    super.onStop()
    tracker.stop()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    Logger.info("FeedbackDialog", "onWindowFocusChanged: called, hasFocus = $hasFocus")
  }
}
