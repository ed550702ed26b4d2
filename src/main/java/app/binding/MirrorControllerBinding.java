package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;
import com.cyvarel.cast.view.controller.EndCastButtonTextView;
import com.cyvarel.cast.view.controller.OptionButtonLayout;
import com.cyvarel.cast.view.controller.OptionItemLayout;

/**
 * Typed view references for layout_mirror_controller. Compared with LiveControllerBinding, it has
 * no ratioPanel, thirdOption, optionItem3 or optionItem4.
 */
public abstract class MirrorControllerBinding extends ViewDataBinding {
    public final EndCastButtonTextView endCastButton;
    public final LinearLayout topLayout;
    public final LinearLayout bottomLayout;
    public final LinearLayout sidePanel;
    public final OptionButtonLayout ratio1x1Option;
    public final OptionButtonLayout ratio16x9Option;
    public final OptionItemLayout optionItem1;
    public final OptionItemLayout optionItem2;
    public final Space spaceStart;
    public final Space spaceEnd;
    public final TextView titleText;

    /**
     * The subclass passes views by array index. Keep this order in step with that call, because
     * same-typed arguments can be swapped without a compile error.
     */
    public MirrorControllerBinding(Object _bindingComponent, View _root, int _localFieldCount, EndCastButtonTextView endCastButton, LinearLayout topLayout, LinearLayout bottomLayout, LinearLayout sidePanel, OptionButtonLayout ratio1x1Option, OptionButtonLayout ratio16x9Option, OptionItemLayout optionItem1, OptionItemLayout optionItem2, Space spaceStart, Space spaceEnd, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.endCastButton = endCastButton;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.sidePanel = sidePanel;
        this.ratio1x1Option = ratio1x1Option;
        this.ratio16x9Option = ratio16x9Option;
        this.optionItem1 = optionItem1;
        this.optionItem2 = optionItem2;
        this.spaceStart = spaceStart;
        this.spaceEnd = spaceEnd;
        this.titleText = titleText;
    }

    /**
     * Uses the default component. attachToRoot true adds the view to root.
     */
    public static MirrorControllerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MirrorControllerBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        // The layout must map to a subclass of this type, or the cast fails.
        return (MirrorControllerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_mirror_controller, root, attachToRoot, _bindingComponent);
    }

}
