/*
 * A FrameLayout that builds a single centered child and restyles it when focus changes. A
 * styleable flag decides whether that child is a TextView or an ImageView. The init block copies
 * every attribute into fields, recycles the TypedArray, then creates and adds the child.
 * onFocusChanged swaps the text color or image resource between normal and focused values.
 * setImageSrc replaces the stored image ids and applies the one matching the current focus. A key
 * listener handles D-pad up by moving focus by hand.
 */
package com.cyvarel.cast.view.controller

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cyvarel.cast.R
import logging.Logger

class OptionButtonLayout(context: Context, attrs: AttributeSet?) :
  FrameLayout(context, attrs) {

  /**
   * Chooses which child is built: true, the default, gives a TextView and false gives an
   * ImageView. Only the matching child field becomes non-null.
   */
  private val typeText: Boolean
  private val textContent: String?
  private val textSize: Float
  private val textColorNormal: Int
  private val textColorFocused: Int
  /**
   * These are vars so setImageSrc can replace them. They are 0 when the attribute is absent.
   */
  private var imgSrcNormal: Int
  private var imgSrcFocused: Int

  private var textView: TextView? = null
  private var imageView: ImageView? = null

  init {
    val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionButtonLayout)

    typeText = attributes.getBoolean(
      R.styleable.OptionButtonLayout_button_type_text, true)
    textContent = attributes.getString(
      R.styleable.OptionButtonLayout_button_text_content)
    // getDimension returns pixels already converted from the XML unit, which is why the size is
    // later applied with COMPLEX_UNIT_PX. The 16f fallback is therefore 16 raw pixels, not 16sp.
    textSize = attributes.getDimension(
      R.styleable.OptionButtonLayout_button_text_size, 16f)
    textColorNormal = attributes.getColor(
      R.styleable.OptionButtonLayout_button_text_color_normal,
      ContextCompat.getColor(context, R.color.color_FFFFFF_60))
    textColorFocused = attributes.getColor(
      R.styleable.OptionButtonLayout_button_text_color_focused,
      ContextCompat.getColor(context, R.color.color_000000_60))
    imgSrcNormal = attributes.getResourceId(
      R.styleable.OptionButtonLayout_button_img_src_normal, 0)
    imgSrcFocused = attributes.getResourceId(
      R.styleable.OptionButtonLayout_button_img_src_focused, 0)

    // The TypedArray is recycled before any child is created; every value needed later has already
    // been copied into fields above.
    attributes.recycle()

    if (typeText) {
      textView = TextView(context)
      addView(textView)
      // addView without params gives the child FrameLayout's default params, so this cast holds.
      // They are edited in place before the first layout pass.
      val params: FrameLayout.LayoutParams = textView!!.layoutParams as FrameLayout.LayoutParams
      params.width = ViewGroup.LayoutParams.WRAP_CONTENT
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT
      params.gravity = Gravity.CENTER
      textView!!.gravity = Gravity.CENTER
      textView!!.text = textContent
      textView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
      textView!!.setTextColor(textColorNormal)
    } else {
      imageView = ImageView(context)
      addView(imageView)
      val params: FrameLayout.LayoutParams = imageView!!.layoutParams as FrameLayout.LayoutParams
      params.width = ViewGroup.LayoutParams.WRAP_CONTENT
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT
      params.gravity = Gravity.CENTER
      imageView!!.setImageResource(imgSrcNormal)
    }

    // D-pad up moves focus to the view above this one
    setOnKeyListener(object : View.OnKeyListener {
      override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down of D-pad up is handled. The key-up and every other key fall through to
        // return false, so normal dispatch continues.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
          // focusSearch finds the nearest focusable view above this one. If there is none, the
          // event is left unconsumed.
          val next: View? = focusSearch(FOCUS_UP)
          if (next != null) {
            next.requestFocus()
            // requestFocusFromTouch also takes the window out of touch mode when it is in it.
            next.requestFocusFromTouch()
            return true
          }
        }

        Logger.logger.fault(TAG, "OptionButtonLayout.onKey: event=BOOLEAN_FAILURE")
        return false
      }
    })
  }

  /**
   * Keeps the new pair for later focus changes and shows the one for the current focus state. On a
   * text-type button imageView is null, so only the stored ids change.
   */
  fun setImageSrc(imgSrcNormal: Int, imgSrcFocused: Int) {
    this.imgSrcNormal = imgSrcNormal
    this.imgSrcFocused = imgSrcFocused

    if (isFocused) {
      Logger.logger.info(TAG, "OptionButtonLayout.setImageSrc: branch=else; action=external_effect; imageViewPresent=${imageView != null}")
      this.imageView?.setImageResource(this.imgSrcFocused)
    } else {
      Logger.logger.info(TAG, "OptionButtonLayout.setImageSrc: branch=else; action=external_effect; imageViewPresent=${imageView != null}")
      this.imageView?.setImageResource(this.imgSrcNormal)
    }
  }

  /**
   * The branch is picked by typeText, not by which child exists. The null-checked calls make a
   * branch do nothing if its child was not built.
   */
  override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

    if (gainFocus) {
      if (typeText) {
        Logger.logger.trace(TAG, "OptionButtonLayout.onFocusChanged: branch=else; action=external_effect; textViewPresent=${textView != null}")
        this.textView?.setTextColor(textColorFocused)
      } else {
        Logger.logger.trace(TAG, "OptionButtonLayout.onFocusChanged: branch=else; action=external_effect; imageViewPresent=${imageView != null}")
        this.imageView?.setImageResource(imgSrcFocused)
      }
    } else {
      if (typeText) {
        Logger.logger.trace(TAG, "OptionButtonLayout.onFocusChanged: branch=else; action=external_effect; textViewPresent=${textView != null}")
        this.textView?.setTextColor(textColorNormal)
      } else {
        Logger.logger.trace(TAG, "OptionButtonLayout.onFocusChanged: branch=else; action=external_effect; imageViewPresent=${imageView != null}")
        this.imageView?.setImageResource(imgSrcNormal)
      }
    }
  }

  /**
   * Only text-type buttons change. On an image-type button textView is null and the call does
   * nothing.
   */
  fun setTextContent(text: String) {
    Logger.logger.info(TAG, "OptionButtonLayout.setTextContent: branch=else; action=external_effect; textViewPresent=${textView != null}")
    this.textView?.text = text
  }

  companion object {
    private const val TAG = "OptionButtonLayout"
  }
}
