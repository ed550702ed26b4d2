/*
 * Exposes typed references to fourteen views of the fragment_home layout: header and illustration
 * containers, the Wi-Fi and cast-name rows, two numbered step entries, the agreements row and a
 * title. The layout declares no binding variables, so callers set text and listeners on these
 * fields directly after inflate(). Each field is final and is assigned once by the constructor
 * from the views that the subclass resolves.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.cyvarel.cast.R;
import com.cyvarel.cast.view.MiddleDotTextView;

public abstract class FragmentHomeBinding extends ViewDataBinding {

  public final ConstraintLayout illustrateLayout;

  public final ConstraintLayout headerLayout;

  public final TextView order1Icon;

  public final TextView order2Icon;

  public final LinearLayout agreementsLayout;

  public final LinearLayout nameLayout;

  public final LinearLayout wifiLayout;

  public final TextView agreementsText;

  /**
   * castNameText and wifiNameText use MiddleDotTextView rather than a plain TextView. The casts in
   * the Impl constructor throw ClassCastException if the layout declares a different type for
   * these ids.
   */
  public final MiddleDotTextView castNameText;

  public final TextView illustrateText;

  public final TextView order1Text;

  public final TextView order2Text;

  public final TextView titleView;

  public final MiddleDotTextView wifiNameText;

  /**
   * The parameter order differs from the field order. FragmentHomeBindingImpl passes the views by
   * position, so any change to this list must be mirrored there.
   */
  public FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout illustrateLayout, ConstraintLayout headerLayout, TextView order1Icon,
      TextView order2Icon, LinearLayout agreementsLayout, LinearLayout nameLayout,
      LinearLayout wifiLayout, TextView agreementsText, MiddleDotTextView castNameText,
      TextView illustrateText, TextView order1Text, TextView order2Text, TextView titleView,
      MiddleDotTextView wifiNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.illustrateLayout = illustrateLayout;
    this.headerLayout = headerLayout;
    this.order1Icon = order1Icon;
    this.order2Icon = order2Icon;
    this.agreementsLayout = agreementsLayout;
    this.nameLayout = nameLayout;
    this.wifiLayout = wifiLayout;
    this.agreementsText = agreementsText;
    this.castNameText = castNameText;
    this.illustrateText = illustrateText;
    this.order1Text = order1Text;
    this.order2Text = order2Text;
    this.titleView = titleView;
    this.wifiNameText = wifiNameText;
  }

  public static FragmentHomeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.getDefaultComponent(); root and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With a non-null root and attachToRoot false, the parent supplies layout params but the
    // inflated view is not added to it.
    return (FragmentHomeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
  }
}
