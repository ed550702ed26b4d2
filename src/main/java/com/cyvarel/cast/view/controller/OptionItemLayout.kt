/*
 * A ConstraintLayout option row that inflates one of two data-binding layouts into itself, text or
 * image, chosen by a styleable flag. The init block copies all attributes, recycles the
 * TypedArray, inflates and fills the binding, then installs a D-pad up key listener.
 * onFocusChanged and setChosen branch on the binding's runtime type to restyle the label and
 * icons. A focus change switches the label color and icon resources between normal and focused
 * ids. setChosen shows or hides the selection icon.
 */
package com.cyvarel.cast.view.controller

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import app.binding.OptionItemImageBinding
import app.binding.OptionItemTextBinding
import com.cyvarel.cast.R
import logging.Logger

class OptionItemLayout(context: Context, attrs: AttributeSet?) :
  ConstraintLayout(context, attrs) {

  /**
   * Decides which layout is inflated. It defaults to true, so the text layout is used when the
   * attribute is absent.
   */
  private val typeText: Boolean
  private val textContent: String?
  private val imageSrcNormal: Int
  private val imageSrcFocused: Int
  /**
   * Image ids for the selection marker, which is the text layout's icon or the image layout's
   * rightIcon. They are 0 when the attribute is not set.
   */
  private val selectedSrcNormal: Int
  private val selectedSrcFocused: Int

  /**
   * Declared as the common ViewDataBinding. Because it is a val, the is-checks below smart-cast it
   * to the concrete binding.
   */
  private val binding: ViewDataBinding

  init {
    val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionItemLayout)

    typeText = attributes.getBoolean(
      R.styleable.OptionItemLayout_item_type_text, true)
    textContent = attributes.getString(
      R.styleable.OptionItemLayout_item_text_content)
    imageSrcNormal = attributes.getResourceId(
      R.styleable.OptionItemLayout_item_img_src_normal, 0)
    imageSrcFocused = attributes.getResourceId(
      R.styleable.OptionItemLayout_item_img_src_focused, 0)
    selectedSrcNormal = attributes.getResourceId(
      R.styleable.OptionItemLayout_item_selected_src_normal, 0)
    selectedSrcFocused = attributes.getResourceId(
      R.styleable.OptionItemLayout_item_selected_src_focused, 0)
    attributes.recycle()

    binding = if (typeText) {
      // With this as parent and attachToParent true, the inflated views become direct children of
      // this layout.
      OptionItemTextBinding.inflate(LayoutInflater.from(context), this, true)
    } else {
      OptionItemImageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    Logger.logger.info(TAG, "OptionItemLayout.OptionItemLayout: decision=$binding")

    // The initial state sets only the label and, for the image layout, the left icon. This class
    // gives the selection icons an image only on a focus change.
    when (binding) {
      is OptionItemTextBinding -> {
        binding.label.text = textContent
        binding.label.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF_60))
      }
      is OptionItemImageBinding -> {
        binding.label.text = textContent
        binding.leftIcon.setImageResource(imageSrcNormal)
      }
    }

    // D-pad up moves focus to the view above this one and always consumes the event
    setOnKeyListener(object : View.OnKeyListener {
      override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Unlike OptionButtonLayout, a D-pad up key-down is consumed even when focusSearch finds
        // nothing, so default handling never sees it.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
          val next: View? = focusSearch(FOCUS_UP)
          next?.requestFocus()
          next?.requestFocusFromTouch()
          return true
        }

        Logger.logger.fault(TAG, "OptionItemLayout.onKey: event=BOOLEAN_FAILURE")
        return false
      }
    })
  }

  /**
   * The two branches mirror each other. Label colors are looked up from resources on every change
   * instead of being cached.
   */
  override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

    if (gainFocus) {
      Logger.logger.info(TAG, "OptionItemLayout.onFocusChanged: decision=$binding")
      when (binding) {
        is OptionItemTextBinding -> {
          binding.label.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF))
          binding.icon.setImageResource(selectedSrcFocused)
        }
        is OptionItemImageBinding -> {
          binding.leftIcon.setImageResource(imageSrcFocused)
          binding.rightIcon.setImageResource(selectedSrcFocused)
          binding.label.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF))
        }
      }
    } else {
      Logger.logger.info(TAG, "OptionItemLayout.onFocusChanged: decision=$binding")
      when (binding) {
        is OptionItemTextBinding -> {
          binding.label.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF_60))
          binding.icon.setImageResource(selectedSrcNormal)
        }
        is OptionItemImageBinding -> {
          binding.leftIcon.setImageResource(imageSrcNormal)
          binding.rightIcon.setImageResource(selectedSrcNormal)
          binding.label.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF_60))
        }
      }
    }
  }

  /**
   * Only the visibility of the selection icon changes here; its image is set by onFocusChanged.
   */
  fun setChosen(chosen: Boolean) {
    if (binding is OptionItemTextBinding) {
      Logger.logger.info(TAG, "OptionItemLayout.setChosen: chosen=$chosen")
      if (chosen) {
        binding.icon.visibility = VISIBLE
      } else {
        binding.icon.visibility = GONE
      }
    } else if (binding is OptionItemImageBinding) {
      Logger.logger.info(TAG, "OptionItemLayout.setChosen: chosen=$chosen")
      if (chosen) {
        binding.rightIcon.visibility = VISIBLE
      } else {
        binding.rightIcon.visibility = GONE
      }
    }
  }

  companion object {
    private const val TAG = "OptionItemLayout"
  }
}
