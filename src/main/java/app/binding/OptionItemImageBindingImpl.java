/*
 * Concrete OptionItemImageBinding built over an array of roots. With no id map, mapBindings fills
 * three slots, and the constructor passes slot 0 as leftIcon, slot 2 as rightIcon and slot 1 as
 * label. All three tags are cleared, and mDirtyFlags, the only state, stays pending until
 * executeBindings() resets it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class OptionItemImageBindingImpl extends OptionItemImageBinding {
    /**
     * Null because no view here is located by id.
     */
    public static final SparseIntArray sViewsWithIds = null;
    public long mDirtyFlags;

    public OptionItemImageBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        // Three slots, indexes 0 to 2.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 3, null, sViewsWithIds));
    }
    public OptionItemImageBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The label sits in slot 1, between the icons in slots 0 and 2.
        super(bindingComponent, roots[0], 0, (ImageView) bindings[0], (ImageView) bindings[2], (TextView) bindings[1]);
        // invalidateAll() overwrites this with 1 before the constructor returns.
        this.mDirtyFlags = -1L;
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.label.setTag(null);
        setRootTag(roots);
        // The flag stays nonzero until executeBindings() runs.
        invalidateAll();
    }
    @Override
    public void executeBindings() {
        // Resets the flags; nothing is bound to the views.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }     
    }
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
