package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.e_2;

import com.cyvarel.cast.R$id;

/**
 * Binds fragment_cast; its root is kept separately as mboundView0.
 */
public class FragmentCastBindingImpl extends FragmentCastBinding {

  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R$id.cl_session_view_container, 1);
  }
  public final ConstraintLayout mboundView0;

  /**
   * -1 sets every bit, so l() is true until g() clears the flags.
   */
  public long mDirtyFlags = -1;

  public FragmentCastBindingImpl(e_2 bindingComponent, View root) {
    // 2 slots: slot 0 is the root ConstraintLayout and slot 1 is cl_session_view_container.
    this(bindingComponent, root, ViewDataBinding.p(bindingComponent, root, 2, null, sViewsWithIds));
  }
  public FragmentCastBindingImpl(e_2 bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        );
    // Slot 0 has no base-class field, so this class keeps it and clears its tag.
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);

    u(root);
    markDirty();
  }

  @Override
  public void g() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  @Override
  public boolean l() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  /**
   * Bit 0 is set inside the lock, and t() is called outside it.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    t();
  }

}
