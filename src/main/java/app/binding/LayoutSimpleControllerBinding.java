/*
 * Exposes typed references to the views of layout_simple_controller: an end-cast button, control
 * and title rows, a ratio panel with three OptionItemLayout entries, an option button, two Space
 * views and a title text. The fields are final and set once by the constructor, so holders can
 * keep them for the binding's lifetime. Instances come from inflate(), which forwards the parent
 * and attach flag to the data binding library.
 */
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

public abstract class LayoutSimpleControllerBinding extends ViewDataBinding {

  public final EndCastButtonTextView endCastButton;

  public final LinearLayout controlsLayout;

  public final LinearLayout titleLayout;

  public final LinearLayout ratioPanel;

  public final OptionButtonLayout optionButton;

  /**
   * The three ratio items are the only views the Impl maps by id. All the others are found by
   * layout tag.
   */
  public final OptionItemLayout ratio1x1Item;

  public final OptionItemLayout ratio16x9Item;

  public final OptionItemLayout ratioSourceItem;

  public final Space spaceStart;

  public final Space spaceEnd;

  public final TextView titleText;

  /**
   * The parameter order matches the field order, and the Impl fills it from slots that are not in
   * sequence.
   */
  public LayoutSimpleControllerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EndCastButtonTextView endCastButton, LinearLayout controlsLayout,
      LinearLayout titleLayout, LinearLayout ratioPanel, OptionButtonLayout optionButton,
      OptionItemLayout ratio1x1Item, OptionItemLayout ratio16x9Item, OptionItemLayout ratioSourceItem,
      Space spaceStart, Space spaceEnd, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.endCastButton = endCastButton;
    this.controlsLayout = controlsLayout;
    this.titleLayout = titleLayout;
    this.ratioPanel = ratioPanel;
    this.optionButton = optionButton;
    this.ratio1x1Item = ratio1x1Item;
    this.ratio16x9Item = ratio16x9Item;
    this.ratioSourceItem = ratioSourceItem;
    this.spaceStart = spaceStart;
    this.spaceEnd = spaceEnd;
    this.titleText = titleText;
  }

  public static LayoutSimpleControllerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Forwards root and attachToRoot unchanged and uses the default component from DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutSimpleControllerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Passing root with attachToRoot true adds the inflated views to it at once, while false
    // leaves them detached.
    return (LayoutSimpleControllerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_simple_controller, root, attachToRoot, component);
  }
}
