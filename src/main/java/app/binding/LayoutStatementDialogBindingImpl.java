package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.e_2;

import com.cyvarel.cast.R$id;

/**
 * Binds layout_statement_dialog; its root is the base class's rootLayout.
 */
public class LayoutStatementDialogBindingImpl extends LayoutStatementDialogBinding {

  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R$id.web_view, 1);
  }

  /**
   * -1 sets every bit, so l() is true until g() clears it.
   */
  public long mDirtyFlags = -1;

  public LayoutStatementDialogBindingImpl(e_2 bindingComponent, View root) {
    // 2 slots: slot 0 is the root and slot 1 is web_view.
    this(bindingComponent, root, ViewDataBinding.p(bindingComponent, root, 2, null, sViewsWithIds));
  }
  public LayoutStatementDialogBindingImpl(e_2 bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.webkit.WebView) bindings[1]
        );
    // Clears the root tag once slot 0 has been read.
    this.rootLayout.setTag(null);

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
   * Sets bit 0 inside the lock, then calls t() outside it.
   */
  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    t();
  }

}
