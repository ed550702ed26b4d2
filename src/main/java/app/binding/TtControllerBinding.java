/*
 * Declares eleven typed view references for layout_tt_controller: seek-bar and seek-duration
 * containers, a playback image, two feedback layouts, an AppCompatSeekBar, four TextViews for
 * duration, title and seek values, and a plain center-line View. The constructor stores each view
 * once in a public final field, in the order the subclass passes them. Both inflate methods give
 * the layout id, parent and attachToRoot to ViewDataBinding.inflateInternal and cast the result;
 * inflate uses the default component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public abstract class TtControllerBinding extends ViewDataBinding {
    public final ConstraintLayout clSeekBar;
    public final ConstraintLayout clSeekDuration;
    public final ImageView ivPlayback;
    public final LinearLayout llFeedback;
    public final LinearLayout llFeedbackInvisible;
    public final AppCompatSeekBar seekBar;
    public final TextView tvDuration;
    public final TextView tvMediaTitle;
    public final TextView tvSeekDuration;
    public final TextView tvSeekPosition;
    public final View vCenterLine;

    /**
     * Four TextViews arrive in a row, so a swap among tvDuration, tvMediaTitle, tvSeekDuration and
     * tvSeekPosition would compile unnoticed. The same holds for the two ConstraintLayouts and the
     * two LinearLayouts.
     */
    public TtControllerBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clSeekBar, ConstraintLayout clSeekDuration, ImageView ivPlayback, LinearLayout llFeedback, LinearLayout llFeedbackInvisible, AppCompatSeekBar seekBar, TextView tvDuration, TextView tvMediaTitle, TextView tvSeekDuration, TextView tvSeekPosition, View vCenterLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clSeekBar = clSeekBar;
        this.clSeekDuration = clSeekDuration;
        this.ivPlayback = ivPlayback;
        this.llFeedback = llFeedback;
        this.llFeedbackInvisible = llFeedbackInvisible;
        this.seekBar = seekBar;
        this.tvDuration = tvDuration;
        this.tvMediaTitle = tvMediaTitle;
        this.tvSeekDuration = tvSeekDuration;
        this.tvSeekPosition = tvSeekPosition;
        this.vCenterLine = vCenterLine;
    }

    /**
     * With attachToRoot false the view comes back attached to no parent, and root only provides
     * layout parameters.
     */
    public static TtControllerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Serves callers that supply their own component; the cast relies on inflateInternal building
     * a TtControllerBinding for this layout id.
     */
    @Deprecated
    public static TtControllerBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        return (TtControllerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_tt_controller, root, attachToRoot, _bindingComponent);
    }

}
