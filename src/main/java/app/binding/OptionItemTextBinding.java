/*
 * Declares the two views of layout_option_item_text, an ImageView in icon and a TextView in label,
 * each stored once by the constructor. inflate uses the default binding component and, like the
 * deprecated inflateWithComponent, forwards the caller's parent and attachToRoot to
 * ViewDataBinding.inflateInternal. The result is cast to this type, which holds only if that call
 * builds a binding of this type for this layout id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public abstract class OptionItemTextBinding extends ViewDataBinding {
    public final ImageView icon;
    public final TextView label;

    public OptionItemTextBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView icon, TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.label = label;
    }

    public static OptionItemTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static OptionItemTextBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        return (OptionItemTextBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_option_item_text, root, attachToRoot, _bindingComponent);
    }

}
