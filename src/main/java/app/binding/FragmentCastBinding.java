/*
 * Holds a typed reference to the session container ConstraintLayout of the fragment_cast layout.
 * inflate() builds the view tree under an optional parent and returns the concrete binding that
 * the data binding library maps to that layout. Callers read sessionViewContainer after inflating.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.cyvarel.cast.R;

public abstract class FragmentCastBinding extends ViewDataBinding {

  public final ConstraintLayout sessionViewContainer;

  public FragmentCastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout sessionViewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sessionViewContainer = sessionViewContainer;
  }

  public static FragmentCastBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Forwards root and attachToRoot unchanged and uses the default component from DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCastBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // In a Fragment's onCreateView, pass the container with attachToRoot false. The parent then
    // supplies the layout params, and the fragment manager attaches the view.
    return (FragmentCastBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_cast, root, attachToRoot, component);
  }
}
