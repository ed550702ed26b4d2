/*
 * Data-binding class for layout_toast that declares no variables and only exposes the message
 * TextView. mapBindings fills a two-slot array, with the root at slot 0 and the view found through
 * toast_message at slot 1, and the private constructor casts slot 1 into messageText. A single
 * dirty bit, guarded by the instance lock, is set by invalidateAll and cleared by executeBindings,
 * which has nothing else to bind.
 */
package commonbinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.common.R;

/**
 * Binds the common toast view. Slot 0 is the root (tag layout/layout_toast_0); the others are found by id.
 */
public class LayoutToastBinding extends ViewDataBinding {
  /**
   * toast_message goes to slot 1, which is the slot the constructor reads.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toast_message, 1);
  }

  public final TextView messageText;

  /**
   * Starts with all bits set; the constructor's invalidateAll makes it 1.
   */
  public long mDirtyFlags = -1;

  public LayoutToastBinding(DataBindingComponent bindingComponent, View root) {
    // Length 2 is the root plus one id slot.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private LayoutToastBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.messageText = (TextView) bindings[1];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public static LayoutToastBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent, so no parent layout parameters are applied.
    return inflate(inflater, null, false);
  }

  public static LayoutToastBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_toast, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @Override
  protected void executeBindings() {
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
    // Accepts any id and ignores the value.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields exist, so this never reports a change.
    return false;
  }
}
