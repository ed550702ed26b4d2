/*
 * Fills PrivacyDialogBinding from the inflated layout_privacy_dialog tree and keeps a dirty-flag
 * word for pending rebinds. mapBindings places the root at slot 0 and the five id-mapped views at
 * slots 1 to 5, and the constructor casts each slot to its field type. With no variables or
 * observed fields, executeBindings() only resets the flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.cyvarel.cast.R;

public class PrivacyDialogBindingImpl extends PrivacyDialogBinding {

  /**
   * The slots are title 1, text layout 2, body 3, positive button 4 and negative button 5. The
   * constructor reorders them, so negativeButton gets slot 5 and positiveButton gets slot 4.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.privacy_dialog_title, 1);
    sViewsWithIds.put(R.id.privacy_dialog_text_layout, 2);
    sViewsWithIds.put(R.id.privacy_dialog_text, 3);
    sViewsWithIds.put(R.id.privacy_policy_positive_button, 4);
    sViewsWithIds.put(R.id.privacy_policy_negative_button, 5);
  }

  /**
   * Starts as -1 (every bit set), so hasPendingBindings() reports pending work even before invalidateAll() runs.
   */
  public long mDirtyFlags = -1;

  public PrivacyDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }
  public PrivacyDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.TextView) bindings[3]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[4]
        );
    // Clears the root's marker tag before setRootTag() links the root to this binding.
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
   * Flags are set inside the lock, but requestRebind() is called after the lock is released.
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
