/*
 * Declares eleven typed view references for layout_mirror_controller, each stored once in a public
 * final field by the constructor from views the subclass has already located. The static inflate
 * methods pass the caller's parent and attachToRoot to ViewDataBinding.inflateInternal with this
 * layout id and cast the result. inflate supplies the default component, while the deprecated
 * inflateWithComponent takes one from the caller.
 */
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
 * no qualityPanel, qualityButton, qualityNormalItem or qualityExquisiteItem.
 */
public abstract class MirrorControllerBinding extends ViewDataBinding {
    public final EndCastButtonTextView endCastButton;
    public final LinearLayout controllerBar;
    public final LinearLayout titleLayout;
    public final LinearLayout ratioPanel;
    public final OptionButtonLayout ratioButton;
    public final OptionButtonLayout muteButton;
    public final OptionItemLayout ratio1x1Item;
    public final OptionItemLayout ratio16x9Item;
    public final Space spaceStart;
    public final Space spaceEnd;
    public final TextView titleText;

    /**
     * The subclass must pass views in this exact order, because same-typed runs such as the two
     * OptionButtonLayouts, the two OptionItemLayouts or the two Spaces would still compile if
     * swapped.
     */
    public MirrorControllerBinding(Object _bindingComponent, View _root, int _localFieldCount, EndCastButtonTextView endCastButton, LinearLayout controllerBar, LinearLayout titleLayout, LinearLayout ratioPanel, OptionButtonLayout ratioButton, OptionButtonLayout muteButton, OptionItemLayout ratio1x1Item, OptionItemLayout ratio16x9Item, Space spaceStart, Space spaceEnd, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.endCastButton = endCastButton;
        this.controllerBar = controllerBar;
        this.titleLayout = titleLayout;
        this.ratioPanel = ratioPanel;
        this.ratioButton = ratioButton;
        this.muteButton = muteButton;
        this.ratio1x1Item = ratio1x1Item;
        this.ratio16x9Item = ratio16x9Item;
        this.spaceStart = spaceStart;
        this.spaceEnd = spaceEnd;
        this.titleText = titleText;
    }

    /**
     * When attachToRoot is true the inflated view is added to root; when it is false, root only
     * supplies layout parameters.
     */
    public static MirrorControllerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout id decides which binding class inflateInternal returns, so the cast depends on
     * that id.
     */
    @Deprecated
    public static MirrorControllerBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        return (MirrorControllerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_mirror_controller, root, attachToRoot, _bindingComponent);
    }

}
