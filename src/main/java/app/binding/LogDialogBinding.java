/*
 * Declares the two views of layout_log_dialog, a ConstraintLayout in rootLayout and a TextView in
 * logView, each set once by the constructor. inflate uses the default binding component. Both
 * entry points inflate with a null parent and attachToRoot false, so the caller gets a view tree
 * attached to no parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public abstract class LogDialogBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final TextView logView;

    /**
     * Stores both views as given; LogDialogBindingImpl passes slot 0 as rootLayout and slot 1 as
     * logView.
     */
    public LogDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout, TextView logView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.logView = logView;
    }

    public static LogDialogBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LogDialogBinding inflateWithComponent(LayoutInflater inflater, Object _bindingComponent) {
        return (LogDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_log_dialog, null, false, _bindingComponent);
    }

}
