/*
 * Builds a two-button confirm dialog in two stages: the chained setters only store texts and
 * listeners, and onCreate later inflates the binding and copies them onto the views. onCreate runs
 * when the dialog is first created or shown, so any with* call made after that is not reflected on
 * screen. bindLifecycle makes the owner's lifecycle drive the ON_DESTROY handling inherited from
 * BaseDialog.
 */
package com.cyvarel.common.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import commonbinding.LayoutSimpleDialogBinding

/**
 * Two-button confirm dialog on the common layout_simple_dialog. Each button hands this dialog
 * and its DialogInterface.BUTTON_* constant to its listener; the listener decides on dismissing.
 */
class SimpleDialog(context: Context) : BaseDialog(context) {

    /**
     * Read only in onCreate; a field left null gives the matching view empty text.
     */
    private var title: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var positiveListener: ((DialogInterface, Int) -> Unit)? = null
    private var negativeListener: ((DialogInterface, Int) -> Unit)? = null

    /** A null owner binds nothing; the observer is removed again on dismiss. */
    fun bindLifecycle(lifecycle: LifecycleOwner?): SimpleDialog = apply {
        // setOnDismissListener replaces any dismiss listener set earlier on this dialog, and
        // calling bindLifecycle again replaces this one.
        lifecycle?.lifecycle?.let { owner ->
            setOnDismissListener { owner.removeObserver(this) }
            owner.addObserver(this)
        }
    }

    fun withTitle(title: String): SimpleDialog = apply { this.title = title }

    fun withPositiveButton(text: String, listener: (DialogInterface, Int) -> Unit): SimpleDialog = apply {
        positiveText = text
        positiveListener = listener
    }

    fun withNegativeButton(text: String, listener: (DialogInterface, Int) -> Unit): SimpleDialog = apply {
        negativeText = text
        negativeListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = LayoutSimpleDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        binding.titleText.text = title
        binding.positiveButton.text = positiveText
        binding.positiveButton.setOnClickListener {
            // With no listener set, the button does nothing, not even dismiss.
            positiveListener?.invoke(this, DialogInterface.BUTTON_POSITIVE)
        }
        binding.negativeButton.text = negativeText
        binding.negativeButton.setOnClickListener {
            negativeListener?.invoke(this, DialogInterface.BUTTON_NEGATIVE)
        }
    }
}
