/*
 * Concrete LogDialogBinding built from a single root. mapBindings fills two slots: slot 1 from the
 * log_view id and slot 0 without an id. The constructor passes them up as logView and rootLayout
 * and clears only slot 0's tag. The binding holds no variables, so its one piece of state is
 * mDirtyFlags, guarded by the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public class LogDialogBindingImpl extends LogDialogBinding {
    // view ids mapped to their index in the bindings array
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Zero when no rebind is pending; read and written only under synchronized (this).
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.log_view, 1);
    }

    public LogDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Array size 2 holds slot 0 and the log_view slot 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    public LogDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (TextView) bindings[1]);
        // invalidateAll() below replaces the -1 with 1.
        this.mDirtyFlags = -1L;
        // rootLayout is slot 0, the one view not covered by sViewsWithIds, so its tag is the only
        // one cleared.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding pending right after construction, so hasPendingBindings() returns true until executeBindings() clears
        // the flags.
        invalidateAll();
    }
    @Override
    public void executeBindings() {
        // Clears the pending state; nothing is written to the views.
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
        // The flag is set under the lock, and requestRebind() is called after the lock is
        // released.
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
