/*
 * Binds layout_state_view from an array of top-level roots, placing the iv_loading and tv_message
 * views in iconView and messageView. A dirty-flag word records whether a rebind is pending.
 * Because the layout declares no variables or observed fields, executeBindings() only clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.cyvarel.cast.R;

public class LayoutStateViewBindingImpl extends LayoutStateViewBinding {

  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_loading, 1);
    sViewsWithIds.put(R.id.tv_message, 2);
  }
  /**
   * LinearLayout at slot 0 with no base-class field. It is kept so its tag can be cleared.
   */
  public final LinearLayout mboundView0;

  /**
   * -1 sets every bit, so hasPendingBindings() is true from construction until executeBindings()
   * clears it.
   */
  public long mDirtyFlags = -1;

  public LayoutStateViewBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
    // 3 slots: 0 for the tagged LinearLayout, and 1 and 2 for the id-mapped icon and message
    // views.
    this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 3, null, sViewsWithIds));
  }
  public LayoutStateViewBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    super(bindingComponent, roots[0], 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);

    setRootTag(roots);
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
