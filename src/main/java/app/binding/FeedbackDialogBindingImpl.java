/*
 * Builds the layout_feedback_dialog binding from one root. ViewDataBinding.mapBindings fills a
 * fourteen-slot array, using sViewsWithIds to put id-bearing views in fixed slots, and the
 * constructor passes those slots to the parent in the parent's field order. The layout binds no
 * variables or observable fields, so the only state is mDirtyFlags. The constructor leaves it
 * pending, and executeBindings() clears it under the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public class FeedbackDialogBindingImpl extends FeedbackDialogBinding {
    // view ids mapped to their index in the bindings array
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Read and written only inside synchronized (this); zero means no rebind is pending, and any
     * other value means one is owed.
     */
    public long mDirtyFlags;

    static {
        // Slots 1 to 13 come from these ids. Slot 0 is claimed by no id here, and it is the view
        // the constructor passes up as clTitle.
        sViewsWithIds.put(R.id.cl_title, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_did, 3);
        sViewsWithIds.put(R.id.fl_statement, 4);
        sViewsWithIds.put(R.id.iv_statement, 5);
        sViewsWithIds.put(R.id.tv_search_problem, 6);
        sViewsWithIds.put(R.id.tv_connect_problem, 7);
        sViewsWithIds.put(R.id.tv_interrupt_problem, 8);
        sViewsWithIds.put(R.id.tv_picture_problem, 9);
        sViewsWithIds.put(R.id.tv_play_problem, 10);
        sViewsWithIds.put(R.id.tv_other_problem, 11);
        sViewsWithIds.put(R.id.tv_tips, 12);
        sViewsWithIds.put(R.id.tv_statement_tips, 13);
    }

    public FeedbackDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array size of 14 is one more than the highest slot, 13, so every index put into
        // sViewsWithIds fits.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    public FeedbackDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example of the slot order: searchProblemText gets slot 6 (tv_search_problem) and didText
        // gets slot 3 (tv_did). contentLayout gets slot 1, the view with id cl_title, while
        // clTitle gets slot 0.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (ConstraintLayout) bindings[1], (FrameLayout) bindings[4], (ImageView) bindings[5], (TextView) bindings[6], (TextView) bindings[3], (TextView) bindings[8], (TextView) bindings[11], (TextView) bindings[9], (TextView) bindings[10], (TextView) bindings[7], (TextView) bindings[13], (TextView) bindings[12], (TextView) bindings[2]);
        // invalidateAll() below replaces the -1 with 1 at once; either value counts as pending.
        this.mDirtyFlags = -1L;
        // Clears the tag of the one view not reached by id, slot 0. setRootTag(root) then records
        // this binding on the root.
        this.clTitle.setTag(null);
        setRootTag(root);
        // Leaves the flags nonzero, so hasPendingBindings() returns true until executeBindings() sets them back to 0.
        invalidateAll();
    }
    @Override
    public void executeBindings() {
        // Nothing is bound, so running the bindings only resets the flags to 0.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        // Returns true exactly while mDirtyFlags is nonzero.
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }     
    }
    @Override
    public void invalidateAll() {
        // Sets the flag under the lock, then calls requestRebind() after releasing it so a rebind
        // gets scheduled.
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
