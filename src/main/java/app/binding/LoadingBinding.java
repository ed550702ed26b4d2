/*
 * Concrete binding extending LayoutCoverViewBinding that maps six view slots across an array of
 * roots and passes five of them to the parent constructor. Slot 3 has no parent parameter and is
 * kept as mboundView3. Slots 4 and 5 come from the ids iv_loading and tv_message, and mapBindings
 * fills the rest without ids. No variables are bound, so mDirtyFlags only records whether
 * executeBindings() is still owed.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public class LoadingBinding extends LayoutCoverViewBinding {
    // view ids mapped to their index in the bindings array
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Accessed only inside synchronized (this); zero means nothing is pending.
     */
    public long mDirtyFlags;
    public final LinearLayout mboundView3;

    static {
        sViewsWithIds.put(R.id.iv_loading, 4);
        sViewsWithIds.put(R.id.tv_message, 5);
    }

    public LoadingBinding(DataBindingComponent bindingComponent, View[] roots) {
        // Six slots, indexes 0 to 5; tv_message at 5 is the highest.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 6, null, sViewsWithIds));
    }
    public LoadingBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The ImageView comes from slot 4 (iv_loading) and the last TextView from slot 5
        // (tv_message). Slots 2 and 0 fill the two LinearLayout parameters, and slot 1 fills the
        // first TextView.
        super(bindingComponent, roots[0], 0, (ImageView) bindings[4], (LinearLayout) bindings[2], (LinearLayout) bindings[0], (TextView) bindings[1], (TextView) bindings[5]);
        // invalidateAll() overwrites this with 1 before the constructor returns.
        this.mDirtyFlags = -1L;
        // Clears the tags of subtitleView, bottomLayout, mboundView3 and titleView; the id-mapped
        // views in slots 4 and 5 are not touched here.
        this.subtitleView.setTag(null);
        this.bottomLayout.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.titleView.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    public void executeBindings() {
        // Only resets the flags; there is nothing to write into the views.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending exactly while the flag is nonzero.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }     
    }
    /**
     * Any nonzero value makes hasPendingBindings() report pending work until executeBindings() resets it. requestRebind() runs after the lock
     * is released.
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
