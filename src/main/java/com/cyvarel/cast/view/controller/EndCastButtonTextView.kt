/*
 * A text view that switches its text color between two styleable colors as it gains and loses
 * focus. Both colors are read once at construction, and the normal color is applied right away, so
 * the view starts in its unfocused look.
 */
package com.cyvarel.cast.view.controller

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.cyvarel.cast.R
import logging.Logger

class EndCastButtonTextView(context: Context, attrs: AttributeSet?) :
  AppCompatTextView(context, attrs) {

  private val textColorNormal: Int
  private val textColorFocused: Int

  init {
    val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.EndCastButtonTextView)

    // getColor falls back to 0 when the attribute is absent, and 0 as an ARGB int is fully
    // transparent.
    textColorNormal =
      attributes.getColor(R.styleable.EndCastButtonTextView_text_color_normal, 0)
    textColorFocused =
      attributes.getColor(R.styleable.EndCastButtonTextView_text_color_focused, 0)

    attributes.recycle()
    setTextColor(textColorNormal)
  }

  override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect)
    Logger.logger.info(TAG, "EndCastButtonTextView.onFocusChanged: focused=$focused")
    if (focused) {
        setTextColor(textColorFocused)
      } else {
        setTextColor(textColorNormal)
      }
  }

  companion object {
    private const val TAG = "EndCastButtonTextView"
  }
}
