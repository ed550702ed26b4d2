/*
 * Builds the layout_mirror_controller binding over an array of roots. mapBindings fills fourteen
 * slots, and only the two ratio items are found through sViewsWithIds. The constructor passes
 * eleven slots to the parent, keeps the three the parent has no field for, and clears the tags of
 * the twelve views in slots 0 to 11. Its only binding state is mDirtyFlags, which the constructor
 * leaves pending; setVariable and onFieldChange give fixed answers because the layout declares no
 * variables or observed fields.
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

public class MirrorControllerBindingImpl extends MirrorControllerBinding {
    // view ids mapped to their index in the bindings array
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Guarded by synchronized (this); nonzero means executeBindings() is owed.
     */
    public long mDirtyFlags;
    /**
     * Held only so their tags can be cleared in the constructor; nothing else in this class reads
     * them.
     */
    public final View mboundView1;
    public final View mboundView2;
    public final View mboundView7;

    static {
        // ratio1x1Item takes slot 12 and ratio16x9Item takes slot 13.
        sViewsWithIds.put(R.id.otl_ratio_1_1, 12);
        sViewsWithIds.put(R.id.otl_ratio_16_9, 13);
    }

    public MirrorControllerBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        // The 14 slots cover indexes 0 to 13; the highest is ratio16x9Item at 13.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 14, null, sViewsWithIds));
    }
    public MirrorControllerBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 11 goes to ratioPanel. Slots 0, 1 and 7 are not passed up and stay local as
        // mboundView1, mboundView2 and mboundView7.
        super(bindingComponent, roots[0], 0, (EndCastButtonTextView) bindings[8], (LinearLayout) bindings[4], (LinearLayout) bindings[2], (LinearLayout) bindings[11], (OptionButtonLayout) bindings[9], (OptionButtonLayout) bindings[10], (OptionItemLayout) bindings[12], (OptionItemLayout) bindings[13], (Space) bindings[6], (Space) bindings[5], (TextView) bindings[3]);
        // invalidateAll() at the end of the constructor replaces this with 1 at once.
        this.mDirtyFlags = -1L;
        // Tags are cleared on every view outside sViewsWithIds, slots 0 to 11. Among them are
        // endCastButton at 8, controllerBar at 4, titleLayout at 2, ratioButton at 9, muteButton
        // at 10, spaceStart at 6, spaceEnd at 5 and titleText at 3.
        this.endCastButton.setTag(null);
        this.controllerBar.setTag(null);
        this.titleLayout.setTag(null);
        this.ratioPanel.setTag(null);
        this.mboundView1 = (View) bindings[0];
        this.mboundView1.setTag(null);
        this.mboundView2 = (View) bindings[1];
        this.mboundView2.setTag(null);
        this.mboundView7 = (View) bindings[7];
        this.mboundView7.setTag(null);
        this.ratioButton.setTag(null);
        this.muteButton.setTag(null);
        this.spaceStart.setTag(null);
        this.spaceEnd.setTag(null);
        this.titleText.setTag(null);
        // Records this binding on every root in the array.
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void executeBindings() {
        // Resets the flags; no expressions exist to evaluate.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        // True exactly while the flag is nonzero.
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
