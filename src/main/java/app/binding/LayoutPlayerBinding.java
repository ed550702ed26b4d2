/*
 * Builds PlayerLayoutBinding for a merge layout, which has no single root. mapBindings runs over
 * all four roots with no id table, and roots[0] serves as the binding's root view. The layout
 * binds no variables. The dirty flag starts at -1, invalidateAll sets it to 1 and requests a
 * rebind, and executeBindings only clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.view.CoverView;
import com.cyvarel.cast.view.DisplayFrameLayout;
import com.cyvarel.cast.view.StateView;

/**
 * Binds the merge layout layout_player from its four roots: 0 surface, 1 state view, 2 cover,
 * 3 controller container (child order is the drawing order, controller on top).
 */
public class LayoutPlayerBinding extends PlayerLayoutBinding {
  public static final SparseIntArray sViewsWithIds = null;

  public long mDirtyFlags = -1;

  public LayoutPlayerBinding(DataBindingComponent bindingComponent, View[] roots) {
    this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 4, null, sViewsWithIds));
  }

  public LayoutPlayerBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    // The slot order differs from the parameter order (cover, surface, controller, state), so each
    // index picks the view listed in the class comment; a wrong index fails its cast.
    super(bindingComponent, roots[0], 0, (CoverView) bindings[2], (DisplayFrameLayout) bindings[0],
        (FrameLayout) bindings[3], (StateView) bindings[1]);
    this.coverView.setTag(null);
    this.surfaceLayout.setTag(null);
    this.controllerContainer.setTag(null);
    this.stateView.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
