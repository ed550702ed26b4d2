/*
 * Builds LayoutSimpleControllerBinding from a layout whose top level is an array of root views, so
 * mapping, root tagging and the base constructor all work from roots rather than one view.
 * mapBindings fills 14 slots: tagged views at 0 to 10 and the three id-mapped ratio items at 11 to
 * 13. With no variables or observed fields, executeBindings() only clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.cyvarel.cast.R;

public class LayoutSimpleControllerBindingImpl extends LayoutSimpleControllerBinding {

  /**
   * Only the three ratio items are looked up by id, at slots 11 to 13. Every other slot is filled
   * from a layout tag, which is why those views get setTag(null) below.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.otl_ratio_source, 11);
    sViewsWithIds.put(R.id.otl_ratio_1_1, 12);
    sViewsWithIds.put(R.id.otl_ratio_16_9, 13);
  }
  /**
   * Slots 0, 1 and 7 have no base-class field. Here they are only cast and have their tags
   * cleared.
   */
  public final View mboundView0;
  public final View mboundView1;
  public final View mboundView7;

  /**
   * -1 sets every bit, so hasPendingBindings() is true from construction until executeBindings()
   * runs.
   */
  public long mDirtyFlags = -1;

  public LayoutSimpleControllerBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
    // 14 is the slot count: 0 to 10 for tagged views plus 11 to 13 for the id-mapped ratio items.
    // The other constructor then uses roots[0] as the base binding's root.
    this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 14, null, sViewsWithIds));
  }
  public LayoutSimpleControllerBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    // ratio1x1Item takes slot 12 (otl_ratio_1_1), ratio16x9Item slot 13 (otl_ratio_16_9) and
    // ratioSourceItem slot 11 (otl_ratio_source); slots 4 to 10 are likewise not in field order.
    super(bindingComponent, roots[0], 0
        , (com.cyvarel.cast.view.controller.EndCastButtonTextView) bindings[8]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.LinearLayout) bindings[10]
        , (com.cyvarel.cast.view.controller.OptionButtonLayout) bindings[9]
        , (com.cyvarel.cast.view.controller.OptionItemLayout) bindings[12]
        , (com.cyvarel.cast.view.controller.OptionItemLayout) bindings[13]
        , (com.cyvarel.cast.view.controller.OptionItemLayout) bindings[11]
        , (android.widget.Space) bindings[6]
        , (android.widget.Space) bindings[5]
        , (android.widget.TextView) bindings[3]
        );
    // Each tagged view has its marker tag cleared. The ratio items at slots 11 to 13 are skipped
    // because they were found by id.
    this.endCastButton.setTag(null);
    this.controlsLayout.setTag(null);
    this.titleLayout.setTag(null);
    this.ratioPanel.setTag(null);
    this.mboundView0 = (android.view.View) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.view.View) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView7 = (android.view.View) bindings[7];
    this.mboundView7.setTag(null);
    this.optionButton.setTag(null);
    this.spaceStart.setTag(null);
    this.spaceEnd.setTag(null);
    this.titleText.setTag(null);

    // setRootTag() takes the whole roots array, matching the array-based constructor.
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
   * Sets bit 0 inside the lock, then calls requestRebind() after releasing it.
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
