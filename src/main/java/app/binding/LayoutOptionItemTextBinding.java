/*
 * Binds a two-view layout that takes no variables. Construction maps the root's views, casts them
 * to the icon and label, tags the root, and marks the binding dirty. executeBindings only clears
 * the dirty flag, and hasPendingBindings reports whether that flag is nonzero, both under the
 * instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The Impl of OptionItemTextBinding for layout_option_item_text (same shape as layout_illustrate).
 * Two slots. The id map is null because both views come from the layout's bound views.
 */
public class LayoutOptionItemTextBinding extends OptionItemTextBinding {
    public static final SparseIntArray sViewsWithIds = null;
    public long mDirtyFlags;

    public LayoutOptionItemTextBinding(DataBindingComponent bindingComponent, View[] roots) {
        // mapBindings fills a two-slot array for the other constructor. Slot 0 must be an
        // ImageView and slot 1 a TextView, or the casts there throw.
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 2, null, sViewsWithIds));
    }
    public LayoutOptionItemTextBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0, (ImageView) bindings[0], (TextView) bindings[1]);
        // -1 sets every bit dirty until invalidateAll narrows the flag to 1.
        this.mDirtyFlags = -1L;
        this.icon.setTag(null);
        this.label.setTag(null);
        setRootTag(roots);
        // The flag stays nonzero until executeBindings() runs.
        invalidateAll();
    }
    @Override
    public void executeBindings() {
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
        // Schedules executeBindings, which is what clears the flag.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every variable id as accepted and discards the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }
}
