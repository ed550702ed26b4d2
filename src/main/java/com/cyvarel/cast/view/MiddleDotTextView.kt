/*
 * Declares a text view whose constructor only forwards context and attributes to
 * AppCompatTextView.
 */
package com.cyvarel.cast.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MiddleDotTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs)
