/*
 * Fills ActivityCastBinding from an inflated view tree and keeps one dirty-flag word that records
 * whether a rebind is pending. The layout declares no variables or observed fields, so
 * executeBindings() has nothing to write to the views and only clears the flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.cyvarel.cast.R;

public class ActivityCastBindingImpl extends ActivityCastBinding {

  /**
   * Puts nav_host_fragment in slot 1 of the bindings array. Slot 0 is the tagged root, so
   * mapBindings is asked for 2 slots.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.nav_host_fragment, 1);
  }

  /**
   * -1 means every bit is set, so hasPendingBindings() is true from construction until executeBindings() clears it.
   */
  public long mDirtyFlags = -1;

  public ActivityCastBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }
  public ActivityCastBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.fragment.app.FragmentContainerView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
    // Clears the layout marker tag that mapBindings used to find the root. setRootTag() then links
    // the root back to this binding so that DataBindingUtil.getBinding() can find it.
    this.rootLayout.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  /**
   * Sets only bit 0, then calls requestRebind() outside the synchronized block.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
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
