/*
 * Declares the three views of layout_option_item_image, two ImageViews and a TextView, each set
 * once by the constructor. inflate supplies the default binding component. Like the deprecated
 * inflateWithComponent, it passes the caller's parent and attachToRoot to
 * ViewDataBinding.inflateInternal and casts the result to this type.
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

public abstract class OptionItemImageBinding extends ViewDataBinding {
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView label;

    /**
     * leftIcon and rightIcon share a type, so swapping their arguments would compile and only show
     * as mirrored icons at run time.
     */
    public OptionItemImageBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView leftIcon, ImageView rightIcon, TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.label = label;
    }

    /**
     * When attachToRoot is true the inflated item is added to root; when it is false, root only
     * supplies layout parameters.
     */
    public static OptionItemImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static OptionItemImageBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        return (OptionItemImageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_option_item_image, root, attachToRoot, _bindingComponent);
    }

}
