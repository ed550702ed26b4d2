/*
 * Data-binding class for layout_triple_option_dialog that declares no variables; it hands out the
 * title and three buttons for a caller to fill in. The public constructor has mapBindings collect
 * the root and the four id-matched views into a five-slot array. The private constructor then
 * casts slots 1 to 4, clears the root's layout tag and links the root to this binding. mDirtyFlags
 * carries one bit under the instance lock: invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reads it.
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
 * Binds the common three-option dialog. Slot 0 is the root (tag layout/layout_triple_option_dialog_0); the others are found by id.
 */
public class LayoutTripleOptionDialogBinding extends ViewDataBinding {
  /**
   * The ids map to slots 1 to 4 in button order; the constructor's casts rely on these numbers.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.triple_dialog_title, 1);
    sViewsWithIds.put(R.id.triple_dialog_first, 2);
    sViewsWithIds.put(R.id.triple_dialog_second, 3);
    sViewsWithIds.put(R.id.triple_dialog_third, 4);
  }

  public final TextView titleText;
  public final Button firstButton;
  public final Button secondButton;
  public final Button thirdButton;

  /**
   * All bits set at first; invalidateAll in the constructor replaces this with 1.
   */
  public long mDirtyFlags = -1;

  public LayoutTripleOptionDialogBinding(DataBindingComponent bindingComponent, View root) {
    // Length 5 is the root plus four id slots.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private LayoutTripleOptionDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // A view id that mapBindings did not find leaves its slot null, and that field is then null.
    this.titleText = (TextView) bindings[1];
    this.firstButton = (Button) bindings[2];
    this.secondButton = (Button) bindings[3];
    this.thirdButton = (Button) bindings[4];
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public static LayoutTripleOptionDialogBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent; the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  public static LayoutTripleOptionDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_triple_option_dialog, root, attachToRoot,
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
      // True from construction until executeBindings has run once.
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
    // Returns true for any id without storing the value.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because no observable field is bound.
    return false;
  }
}
