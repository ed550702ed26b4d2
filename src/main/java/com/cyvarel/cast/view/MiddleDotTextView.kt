package com.cyvarel.cast.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.g1_2

/**
 * Adds nothing of its own; all behavior comes from its superclass.
 */
class MiddleDotTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : g1_2(context, attrs)
