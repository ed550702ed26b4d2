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
 * Typed view references for layout_live_controller: fifteen final fields assigned once.
 */
public abstract class LiveControllerBinding extends ViewDataBinding {
    public final EndCastButtonTextView endCastButton;
    public final LinearLayout topLayout;
    public final LinearLayout bottomLayout;
    public final LinearLayout sidePanel;
    public final LinearLayout ratioPanel;
    public final OptionButtonLayout ratio1x1Option;
    public final OptionButtonLayout ratio16x9Option;
    public final OptionButtonLayout thirdOption;
    public final OptionItemLayout optionItem1;
    public final OptionItemLayout optionItem2;
    public final OptionItemLayout optionItem3;
    public final OptionItemLayout optionItem4;
    public final Space spaceStart;
    public final Space spaceEnd;
    public final TextView titleText;

    /**
     * The subclass fills these by array index. Many arguments share a type, so reordering them
     * compiles yet binds the wrong view.
     */
    public LiveControllerBinding(Object _bindingComponent, View _root, int _localFieldCount, EndCastButtonTextView endCastButton, LinearLayout topLayout, LinearLayout bottomLayout, LinearLayout sidePanel, LinearLayout ratioPanel, OptionButtonLayout ratio1x1Option, OptionButtonLayout ratio16x9Option, OptionButtonLayout thirdOption, OptionItemLayout optionItem1, OptionItemLayout optionItem2, OptionItemLayout optionItem3, OptionItemLayout optionItem4, Space spaceStart, Space spaceEnd, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.endCastButton = endCastButton;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.sidePanel = sidePanel;
        this.ratioPanel = ratioPanel;
        this.ratio1x1Option = ratio1x1Option;
        this.ratio16x9Option = ratio16x9Option;
        this.thirdOption = thirdOption;
        this.optionItem1 = optionItem1;
        this.optionItem2 = optionItem2;
        this.optionItem3 = optionItem3;
        this.optionItem4 = optionItem4;
        this.spaceStart = spaceStart;
        this.spaceEnd = spaceEnd;
        this.titleText = titleText;
    }

    /**
     * Uses the default component. By LayoutInflater rules, attachToRoot true adds the view to
     * root.
     */
    public static LiveControllerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LiveControllerBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        // The layout must map to a subclass of this type, or this cast throws ClassCastException.
        return (LiveControllerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_live_controller, root, attachToRoot, _bindingComponent);
    }

}
