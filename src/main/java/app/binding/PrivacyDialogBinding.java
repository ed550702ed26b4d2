/*
 * Holds the root, text container, title, body text and the two buttons of layout_privacy_dialog.
 * inflate() creates the tree without a parent and returns the concrete binding that the data
 * binding library maps to that layout, so the caller must place getRoot() itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.cyvarel.cast.R;

public abstract class PrivacyDialogBinding extends ViewDataBinding {

  public final LinearLayout rootLayout;

  public final TextView bodyText;

  public final Button negativeButton;

  public final LinearLayout textLayout;

  public final TextView titleView;

  public final Button positiveButton;

  /**
   * The parameters list negativeButton and positiveButton last, after titleView, which is not the
   * field order. The Impl passes slot 5 and then slot 4 to match.
   */
  public PrivacyDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, TextView bodyText, LinearLayout textLayout, TextView titleView,
      Button negativeButton, Button positiveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.bodyText = bodyText;
    this.negativeButton = negativeButton;
    this.textLayout = textLayout;
    this.titleView = titleView;
    this.positiveButton = positiveButton;
  }

  public static PrivacyDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PrivacyDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    return (PrivacyDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_privacy_dialog, null, false, component);
  }
}
