/*
 * Gives typed access to the icon ImageView and the message TextView of layout_state_view.
 * inflate() passes the optional parent and attach flag through to the data binding library and
 * casts the result to the concrete subclass the library maps to that layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.cyvarel.cast.R;

public abstract class LayoutStateViewBinding extends ViewDataBinding {

  public final ImageView iconView;

  public final TextView messageView;

  public LayoutStateViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView messageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.messageView = messageView;
  }

  public static LayoutStateViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.getDefaultComponent(); root and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutStateViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The inflated tree may have several top-level views, since the Impl is built from a View
    // array and passes roots[0] here as the root.
    return (LayoutStateViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_state_view, root, attachToRoot, component);
  }
}
