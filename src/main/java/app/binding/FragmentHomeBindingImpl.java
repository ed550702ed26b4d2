/*
 * Resolves the fifteen views of fragment_home into FragmentHomeBinding's fields and tracks pending
 * rebinds with one flag word. mapBindings walks the tree once and places the root at slot 0 and
 * each id in sViewsWithIds at its slot. The constructor then casts each slot to the type its field
 * expects. With no variables or observed fields, a rebind only resets the flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.cyvarel.cast.R;

public class FragmentHomeBindingImpl extends FragmentHomeBinding {

  /**
   * Slot numbers follow the order of the ids here, but the constructor's argument order follows
   * the base-class parameters. For example, tv_title is slot 2 yet is the thirteenth view argument
   * (titleView), and cl_illustrate is slot 7 yet comes first.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fl_top, 1);
    sViewsWithIds.put(R.id.tv_title, 2);
    sViewsWithIds.put(R.id.ll_wifi, 3);
    sViewsWithIds.put(R.id.tv_wifi_name, 4);
    sViewsWithIds.put(R.id.ll_name, 5);
    sViewsWithIds.put(R.id.tv_cast_name, 6);
    sViewsWithIds.put(R.id.cl_illustrate, 7);
    sViewsWithIds.put(R.id.tv_illustrate, 8);
    sViewsWithIds.put(R.id.iv_order_1, 9);
    sViewsWithIds.put(R.id.tv_order_1, 10);
    sViewsWithIds.put(R.id.iv_order_2, 11);
    sViewsWithIds.put(R.id.tv_order_2, 12);
    sViewsWithIds.put(R.id.ll_agreements, 13);
    sViewsWithIds.put(R.id.tv_agreements, 14);
  }
  public final ConstraintLayout mboundView0;

  /**
   * -1 sets every bit, so hasPendingBindings() is true until executeBindings() clears it.
   */
  public long mDirtyFlags = -1;

  public FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 15 is the array size: the root at slot 0 plus the fourteen mapped ids in slots 1 to 14.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
  }
  public FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[11]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.TextView) bindings[14]
        , (com.cyvarel.cast.view.MiddleDotTextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[2]
        , (com.cyvarel.cast.view.MiddleDotTextView) bindings[4]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the layout marker tag that mapBindings used to recognise the root. setRootTag() then
    // links the root to this binding.
    this.mboundView0.setTag(null);

    setRootTag(root);
    // invalidateAll() sets bit 0 and schedules a rebind, so the first executeBindings() still runs
    // even though it writes nothing.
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
