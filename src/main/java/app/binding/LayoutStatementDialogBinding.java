package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.f_2;

import com.cyvarel.cast.R$layout;

/**
 * Exposes the root and the WebView of layout_statement_dialog as final fields.
 */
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
    // Uses the default component from f_2.d().
    return inflate(inflater, f_2.d());
  }

  @Deprecated
  public static LayoutStatementDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    // Null parent and attachToRoot false: the caller attaches the returned root.
    return (LayoutStatementDialogBinding) ViewDataBinding.m(inflater, R$layout.layout_statement_dialog, null, false, component);
  }
}
