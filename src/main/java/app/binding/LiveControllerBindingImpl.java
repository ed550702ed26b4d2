/*
 * Builds the layout_live_controller binding over an array of roots. mapBindings fills eighteen
 * slots: the four option items come from the ids in sViewsWithIds, and the other fourteen are
 * found without ids. The constructor passes fifteen slots to the parent, keeps slots 0, 1 and 7 as
 * plain views, and clears the tags of all fourteen non-id views. mDirtyFlags is the sole binding
 * state, and the variable and field callbacks give fixed answers because the layout declares
 * neither variables nor observed fields.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;
import com.cyvarel.cast.view.controller.EndCastButtonTextView;
import com.cyvarel.cast.view.controller.OptionButtonLayout;
import com.cyvarel.cast.view.controller.OptionItemLayout;

public class LiveControllerBindingImpl extends LiveControllerBinding {
    // view ids mapped to their index in the bindings array
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Guarded by synchronized (this); nonzero means a rebind is owed.
     */
    public long mDirtyFlags;
    /**
     * Slots 0, 1 and 7 have no field in the parent, so they are held here; nothing else in this
     * class reads them.
     */
    public final View mboundView1;
    public final View mboundView2;
    public final View mboundView7;

    static {
        // Per the constructor casts, slots 14 to 17 go to ratio1x1Item, ratio16x9Item,
        // qualityNormalItem and qualityExquisiteItem respectively.
        sViewsWithIds.put(R.id.otl_ratio_1_1, 14);
        sViewsWithIds.put(R.id.otl_ratio_16_9, 15);
        sViewsWithIds.put(R.id.otl_quality_normal, 16);
        sViewsWithIds.put(R.id.otl_quality_exquisite, 17);
    }

    public LiveControllerBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        // The 18 slots cover indexes 0 to 17; the highest is qualityExquisiteItem at 17.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 18, null, sViewsWithIds));
    }
    public LiveControllerBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Worked order: endCastButton takes slot 8, qualityPanel 13, ratioPanel 12, qualityButton
        // 10, ratioButton 9 and muteButton 11. spaceStart takes slot 6 and spaceEnd slot 5.
        super(bindingComponent, roots[0], 0, (EndCastButtonTextView) bindings[8], (LinearLayout) bindings[4], (LinearLayout) bindings[2], (LinearLayout) bindings[13], (LinearLayout) bindings[12], (OptionButtonLayout) bindings[10], (OptionButtonLayout) bindings[9], (OptionButtonLayout) bindings[11], (OptionItemLayout) bindings[17], (OptionItemLayout) bindings[16], (OptionItemLayout) bindings[14], (OptionItemLayout) bindings[15], (Space) bindings[6], (Space) bindings[5], (TextView) bindings[3]);
        // invalidateAll() at the end of the constructor overwrites this with 1.
        this.mDirtyFlags = -1L;
        // Clears the tags on slots 0 to 13, the views not found by id; the id-mapped items in
        // slots 14 to 17 are left alone.
        this.endCastButton.setTag(null);
        this.controllerBar.setTag(null);
        this.titleLayout.setTag(null);
        this.qualityPanel.setTag(null);
        this.ratioPanel.setTag(null);
        this.mboundView1 = (View) bindings[0];
        this.mboundView1.setTag(null);
        this.mboundView2 = (View) bindings[1];
        this.mboundView2.setTag(null);
        this.mboundView7 = (View) bindings[7];
        this.mboundView7.setTag(null);
        this.qualityButton.setTag(null);
        this.ratioButton.setTag(null);
        this.muteButton.setTag(null);
        this.spaceStart.setTag(null);
        this.spaceEnd.setTag(null);
        this.titleText.setTag(null);
        // Records this binding on each root before the first invalidateAll().
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void executeBindings() {
        // No expressions are bound, so running the bindings only resets the flags.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        // True exactly while mDirtyFlags is nonzero; after construction this holds until
        // executeBindings() runs.
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }     
    }
    /**
     * Sets the flag to 1 under the lock, then calls requestRebind() outside it.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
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
