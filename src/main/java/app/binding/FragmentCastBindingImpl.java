/*
 * Fills FragmentCastBinding from the inflated fragment_cast tree and tracks pending rebinds in one
 * flag word. The layout has no variables or observed fields, so executeBindings() updates no views
 * and only resets the flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.cyvarel.cast.R;

public class FragmentCastBindingImpl extends FragmentCastBinding {

  /**
   * Slot 1 holds cl_session_view_container. Slot 0 is the root, which is kept separately in
   * mboundView0 because the base class has no field for it.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cl_session_view_container, 1);
  }
  /**
   * Root ConstraintLayout, taken from bindings slot 0. Only its tag is touched here.
   */
  public final ConstraintLayout mboundView0;

  /**
   * -1 sets every bit, so hasPendingBindings() is true until executeBindings() clears the flags.
   */
  public long mDirtyFlags = -1;

  public FragmentCastBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }
  public FragmentCastBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the marker tag that mapBindings used to find the root, before setRootTag() links the
    // root to this binding.
    this.mboundView0.setTag(null);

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
   * Bit 0 is set inside the lock, and requestRebind() is called outside it.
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
