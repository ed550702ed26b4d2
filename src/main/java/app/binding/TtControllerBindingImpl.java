/*
 * Builds the layout_tt_controller binding over a single root. mapBindings fills twelve slots:
 * slots 1 to 11 from the ids in sViewsWithIds and slot 0 without one. The constructor passes slots
 * 1 to 11 to the parent in its field order and keeps slot 0 as mboundView0, the only view whose
 * tag it clears. The layout binds nothing, so mDirtyFlags is the whole binding state and
 * executeBindings() merely resets it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public class TtControllerBindingImpl extends TtControllerBinding {
    // view ids mapped to their index in the bindings array
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Zero when nothing is pending; only touched inside synchronized (this).
     */
    public long mDirtyFlags;
    /**
     * Slot 0, the one view that is neither located by id nor passed to the parent.
     */
    public final ConstraintLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.ll_feedback_invisible, 1);
        sViewsWithIds.put(R.id.tv_media_title, 2);
        sViewsWithIds.put(R.id.ll_feedback, 3);
        sViewsWithIds.put(R.id.cl_seek_duration, 4);
        sViewsWithIds.put(R.id.v_center_line, 5);
        sViewsWithIds.put(R.id.tv_seek_position, 6);
        sViewsWithIds.put(R.id.tv_seek_duration, 7);
        sViewsWithIds.put(R.id.cl_seek_bar, 8);
        sViewsWithIds.put(R.id.iv_playback, 9);
        sViewsWithIds.put(R.id.seek_bar, 10);
        sViewsWithIds.put(R.id.tv_duration, 11);
    }

    public TtControllerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Twelve slots, indexes 0 to 11; tv_duration at 11 is the highest.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    public TtControllerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: clSeekBar gets slot 8 (cl_seek_bar), seekBar slot 10 (seek_bar), tvMediaTitle
        // slot 2 (tv_media_title) and vCenterLine slot 5 (v_center_line).
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[8], (ConstraintLayout) bindings[4], (ImageView) bindings[9], (LinearLayout) bindings[3], (LinearLayout) bindings[1], (AppCompatSeekBar) bindings[10], (TextView) bindings[11], (TextView) bindings[2], (TextView) bindings[7], (TextView) bindings[6], (View) bindings[5]);
        // invalidateAll() overwrites this with 1 before the constructor returns.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Only slot 0 needs its tag cleared, since slots 1 to 11 are found by id.
        this.mboundView0.setTag(null);
        // Records this binding on the root view.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Only resets the flags; there are no expressions to apply.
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
     * Sets the flag to 1 under the lock, then calls requestRebind() outside the lock.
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
