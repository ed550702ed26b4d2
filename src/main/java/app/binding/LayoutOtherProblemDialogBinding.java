/*
 * Builds the binding for layout_other_problem_dialog. The two-argument constructor runs
 * mapBindings over root with four slots, and the three-argument one casts slots 1 to 3 into the QR
 * image and the two step labels of OtherProblemDialogBinding. The layout binds no variables, so
 * the dirty flag is the only state: invalidateAll sets it and requests a rebind, executeBindings
 * clears it, and hasPendingBindings reports whether it is nonzero.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

/**
 * Binds layout_other_problem_dialog: slot 0 is the root, slots 1 to 3 are found by id.
 */
public class LayoutOtherProblemDialogBinding extends OtherProblemDialogBinding {
  /**
   * Maps each view id to its slot: mapBindings puts the view with that id at the given index, so
   * every index here must stay below the slot count of 4.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_qr_code, 1);
    sViewsWithIds.put(R.id.tv_step_one, 2);
    sViewsWithIds.put(R.id.tv_step_two, 3);
  }

  public long mDirtyFlags = -1;

  public LayoutOtherProblemDialogBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  public LayoutOtherProblemDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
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
