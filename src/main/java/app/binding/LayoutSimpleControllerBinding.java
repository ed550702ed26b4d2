package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.cyvarel.cast.R;
import com.cyvarel.cast.view.controller.EndCastButtonTextView;
import com.cyvarel.cast.view.controller.OptionButtonLayout;
import com.cyvarel.cast.view.controller.OptionItemLayout;

/**
 * Exposes the views of layout_simple_controller as final fields; the custom controller views are
 * typed directly, so the layout must declare those exact classes.
 */
public abstract class LayoutSimpleControllerBinding extends ViewDataBinding {

  public final EndCastButtonTextView endCastButton;

  public final LinearLayout controlsLayout;

  public final LinearLayout optionLayout;

  public final LinearLayout sessionLayout;

  public final OptionButtonLayout optionButton;

  public final OptionItemLayout optionItem1;

  public final OptionItemLayout optionItem2;

  public final OptionItemLayout optionItem3;

  public final Space spacer1;

  public final Space spacer2;

  public final TextView statusText;

  /**
   * Eleven views are passed by position; subclasses must keep this exact order or their casts
   * fail.
   */
  public LayoutSimpleControllerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EndCastButtonTextView endCastButton, LinearLayout controlsLayout,
      LinearLayout optionLayout, LinearLayout sessionLayout, OptionButtonLayout optionButton,
      OptionItemLayout optionItem1, OptionItemLayout optionItem2, OptionItemLayout optionItem3,
      Space spacer1, Space spacer2, TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.endCastButton = endCastButton;
    this.controlsLayout = controlsLayout;
    this.optionLayout = optionLayout;
    this.sessionLayout = sessionLayout;
    this.optionButton = optionButton;
    this.optionItem1 = optionItem1;
    this.optionItem2 = optionItem2;
    this.optionItem3 = optionItem3;
    this.spacer1 = spacer1;
    this.spacer2 = spacer2;
    this.statusText = statusText;
  }

  public static LayoutSimpleControllerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Forwards root and attachToRoot unchanged and uses the default component from DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSimpleControllerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With attachToRoot true the inflated views are added to root; with false, root only supplies
    // layout params.
    return (LayoutSimpleControllerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_simple_controller, root, attachToRoot, component);
  }
}
