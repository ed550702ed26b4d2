/*
 * Declares typed references to the fifteen views of layout_live_controller: an end-cast button, a
 * controller bar, a title layout, quality and ratio panels with their buttons and items, a mute
 * button, two spacers and a title. The constructor stores each view once in a public final field,
 * and the subclass must pass them in exactly this parameter order. inflate and the deprecated
 * inflateWithComponent pass the caller's parent and attachToRoot straight to
 * ViewDataBinding.inflateInternal and cast its result to this type.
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

public abstract class LiveControllerBinding extends ViewDataBinding {
    public final EndCastButtonTextView endCastButton;
    public final LinearLayout controllerBar;
    public final LinearLayout titleLayout;
    public final LinearLayout qualityPanel;
    public final LinearLayout ratioPanel;
    public final OptionButtonLayout qualityButton;
    public final OptionButtonLayout ratioButton;
    public final OptionButtonLayout muteButton;
    public final OptionItemLayout qualityExquisiteItem;
    public final OptionItemLayout qualityNormalItem;
    public final OptionItemLayout ratio1x1Item;
    public final OptionItemLayout ratio16x9Item;
    public final Space spaceStart;
    public final Space spaceEnd;
    public final TextView titleText;

    /**
     * Four LinearLayouts, three OptionButtonLayouts, four OptionItemLayouts and two Spaces arrive
     * in same-typed runs. A swapped argument within a run compiles and only shows at run time as
     * the wrong view in a field.
     */
    public LiveControllerBinding(Object _bindingComponent, View _root, int _localFieldCount, EndCastButtonTextView endCastButton, LinearLayout controllerBar, LinearLayout titleLayout, LinearLayout qualityPanel, LinearLayout ratioPanel, OptionButtonLayout qualityButton, OptionButtonLayout ratioButton, OptionButtonLayout muteButton, OptionItemLayout qualityExquisiteItem, OptionItemLayout qualityNormalItem, OptionItemLayout ratio1x1Item, OptionItemLayout ratio16x9Item, Space spaceStart, Space spaceEnd, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.endCastButton = endCastButton;
        this.controllerBar = controllerBar;
        this.titleLayout = titleLayout;
        this.qualityPanel = qualityPanel;
        this.ratioPanel = ratioPanel;
        this.qualityButton = qualityButton;
        this.ratioButton = ratioButton;
        this.muteButton = muteButton;
        this.qualityExquisiteItem = qualityExquisiteItem;
        this.qualityNormalItem = qualityNormalItem;
        this.ratio1x1Item = ratio1x1Item;
        this.ratio16x9Item = ratio16x9Item;
        this.spaceStart = spaceStart;
        this.spaceEnd = spaceEnd;
        this.titleText = titleText;
    }

    /**
     * Supplies the default binding component. When attachToRoot is true the inflated view is added
     * to root; when it is false, root only supplies layout parameters.
     */
    public static LiveControllerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Serves callers that supply their own component; the layout id decides which binding class
     * inflateInternal builds, so the cast depends on it.
     */
    @Deprecated
    public static LiveControllerBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        return (LiveControllerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_live_controller, root, attachToRoot, _bindingComponent);
    }

}
