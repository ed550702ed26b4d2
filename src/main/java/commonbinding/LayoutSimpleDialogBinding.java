/*
 * Data-binding class for layout_simple_dialog that declares no variables; it only hands
 * SimpleDialog the title text and the two buttons so it can fill them in by hand. The public
 * constructor has mapBindings walk the inflated tree into a four-slot array, and the private one
 * casts slots 1 to 3 into the fields. mDirtyFlags holds one bit under the instance lock:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports it.
 */
package commonbinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.common.R;

/**
 * Binds the common two-button confirm dialog. Slot 0 is the root (tag layout/layout_simple_dialog_0); the others are found by id.
 */
public class LayoutSimpleDialogBinding extends ViewDataBinding {
  /**
   * Maps each view id to its array slot; the slot numbers must match the casts in the private
   * constructor.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.simple_dialog_title, 1);
    sViewsWithIds.put(R.id.simple_dialog_positive, 2);
    sViewsWithIds.put(R.id.simple_dialog_negative, 3);
  }

  public final TextView titleText;
  public final Button positiveButton;
  public final Button negativeButton;

  /**
   * All bits set until the constructor's invalidateAll replaces this with 1.
   */
  public long mDirtyFlags = -1;

  public LayoutSimpleDialogBinding(DataBindingComponent bindingComponent, View root) {
    // Length 4 is slot 0 for the root plus three id slots.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private LayoutSimpleDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.titleText = (TextView) bindings[1];
    this.positiveButton = (Button) bindings[2];
    this.negativeButton = (Button) bindings[3];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public static LayoutSimpleDialogBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent; SimpleDialog passes the root to setContentView itself.
    return inflate(inflater, null, false);
  }

  public static LayoutSimpleDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_simple_dialog, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Only clears the flag, because there are no variables to copy onto views.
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
    // Returns true for any id and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound, so no change ever asks for a rebind.
    return false;
  }
}
