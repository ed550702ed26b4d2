/*
 * Shows collected log text: onCreate inflates the binding and exposes its logView, and setLogText
 * writes into it, so the dialog has to be shown before any text is set.
 */
package com.cyvarel.cast.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import com.cyvarel.common.dialog.BaseDialog
import app.binding.LogDialogBinding
import logging.Logger

class LogDialog(
  context: Context
) : BaseDialog(context) {
  var logView: TextView? = null

  private var binding: LogDialogBinding? = null

  companion object {
  }

  /**
   * Throws if called before onCreate, because binding is still null then.
   */
  fun setLogText(text: String) {
    Logger.debug("LogDialog", "LogDialog.setText: branch=else; action=external_effect; binding!!.logViewPresent=${(binding!!.logView != null)}")
    binding!!.logView?.text = text
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = LogDialogBinding.inflate(LayoutInflater.from(context))
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(binding!!.root)
    logView = binding!!.logView
  }
}
