/*
 * Holds the root ConstraintLayout and the WebView of layout_statement_dialog. inflate() builds the
 * tree with no parent and returns a detached view that the caller installs, for example as a
 * dialog's content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.cyvarel.cast.R;

public abstract class LayoutStatementDialogBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;

  public final WebView webView;

  public LayoutStatementDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.webView = webView;
  }

  public static LayoutStatementDialogBinding inflate(LayoutInflater inflater) {
    // Uses the default component from DataBindingUtil.getDefaultComponent().
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutStatementDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    // With a null parent, the inflater does not apply the root's layout_width and layout_height,
    // so the container that receives getRoot() decides its size.
    return (LayoutStatementDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_statement_dialog, null, false, component);
  }
}
