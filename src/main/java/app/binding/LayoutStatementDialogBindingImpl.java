/*
 * Maps the views of layout_statement_dialog into LayoutStatementDialogBinding: the root
 * ConstraintLayout from slot 0 and the WebView from slot 1. The dirty flags only record whether a
 * rebind is pending, since executeBindings() has no views to update and simply resets them.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.cyvarel.cast.R;

public class LayoutStatementDialogBindingImpl extends LayoutStatementDialogBinding {

  /**
   * web_view is the only id-mapped view. The root comes from its layout tag at slot 0, hence the
   * slot count of 2.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.web_view, 1);
  }

  /**
   * -1 sets every bit, so hasPendingBindings() is true until executeBindings() clears it.
   */
  public long mDirtyFlags = -1;

  public LayoutStatementDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }
  public LayoutStatementDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.webkit.WebView) bindings[1]
        );
    // Clears the root's marker tag. setRootTag() then links the root to this binding for
    // DataBindingUtil.getBinding().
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
   * Sets bit 0 inside the lock, then calls requestRebind() outside it.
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
