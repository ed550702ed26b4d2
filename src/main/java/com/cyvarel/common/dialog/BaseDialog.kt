package com.cyvarel.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Base of the app's dialogs: a no-title window with a transparent background (each dialog sizes
 * its window itself). `bindLifecycle` in the subclasses registers it as an observer of its owner,
 * so it is dismissed when the owner is destroyed.
 */
open class BaseDialog(context: Context) : Dialog(context), LifecycleEventObserver {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            if (isShowing) dismiss()
        }
    }

    /** Closes this dialog and shows [dialog] in its place. */
    fun replaceWith(dialog: BaseDialog) {
        dismiss()
        dialog.show()
    }

    /** Closes this dialog and shows [dialog] in its place. */
    fun showDialog(dialog: BaseDialog) = replaceWith(dialog)
}
