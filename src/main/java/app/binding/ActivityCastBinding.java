/*
 * Holds typed references to the two views of the activity_cast layout: a FragmentContainerView and
 * the ConstraintLayout root. Callers get an instance from inflate(), which builds the view tree
 * with no parent and returns the concrete subclass that the data binding library maps to this
 * layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentContainerView;

import com.cyvarel.cast.R;

public abstract class ActivityCastBinding extends ViewDataBinding {

  public final FragmentContainerView navHostFragment;

  public final ConstraintLayout rootLayout;

  public ActivityCastBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView navHostFragment, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navHostFragment = navHostFragment;
    this.rootLayout = rootLayout;
  }

  public static ActivityCastBinding inflate(LayoutInflater inflater) {
    // Uses the default component from DataBindingUtil.getDefaultComponent(); the overload taking a component is deprecated.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCastBinding inflate(LayoutInflater inflater,
      Object component) {
    // A null parent with attachToRoot false leaves the inflated root detached, so the caller must
    // install it, for example with setContentView(getRoot()).
    return (ActivityCastBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_cast, null, false, component);
  }
}
