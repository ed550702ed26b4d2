/*
 * Declares typed references to the views of layout_feedback_dialog: fourteen public final fields,
 * each set once by the constructor from views that FeedbackDialogBindingImpl has already located.
 * The static inflate entry points give the layout id to ViewDataBinding.inflateInternal, which
 * inflates it and returns the matching binding object; the result is cast to this abstract type.
 * Both entry points pass a null parent and attachToRoot false, so the caller gets a view tree
 * attached to no parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.R;

public abstract class FeedbackDialogBinding extends ViewDataBinding {
    public final ConstraintLayout clTitle;
    public final ConstraintLayout contentLayout;
    public final FrameLayout statementFrame;
    public final ImageView statementIcon;
    public final TextView searchProblemText;
    public final TextView didText;
    public final TextView interruptProblemText;
    public final TextView otherProblemText;
    public final TextView pictureProblemText;
    public final TextView playProblemText;
    public final TextView connectProblemText;
    public final TextView statementTipsText;
    public final TextView tipsText;
    public final TextView titleText;

    /**
     * Hands the component, root and local field count to ViewDataBinding, then stores each view
     * without a null check. The argument order must match the casts in the subclass constructor,
     * because most fields share a type and swapped TextView arguments would still compile.
     */
    public FeedbackDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clTitle, ConstraintLayout contentLayout, FrameLayout statementFrame, ImageView statementIcon, TextView searchProblemText, TextView didText, TextView interruptProblemText, TextView otherProblemText, TextView pictureProblemText, TextView playProblemText, TextView connectProblemText, TextView statementTipsText, TextView tipsText, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clTitle = clTitle;
        this.contentLayout = contentLayout;
        this.statementFrame = statementFrame;
        this.statementIcon = statementIcon;
        this.searchProblemText = searchProblemText;
        this.didText = didText;
        this.interruptProblemText = interruptProblemText;
        this.otherProblemText = otherProblemText;
        this.pictureProblemText = pictureProblemText;
        this.playProblemText = playProblemText;
        this.connectProblemText = connectProblemText;
        this.statementTipsText = statementTipsText;
        this.tipsText = tipsText;
        this.titleText = titleText;
    }

    /**
     * Uses the library's default binding component; only the deprecated overload lets a caller
     * pass a different one.
     */
    public static FeedbackDialogBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast holds only if inflateInternal builds a FeedbackDialogBinding for
     * R.layout.layout_feedback_dialog; the null parent means no layout parameters come from a
     * container.
     */
    @Deprecated
    public static FeedbackDialogBinding inflateWithComponent(LayoutInflater inflater, Object _bindingComponent) {
        return (FeedbackDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_feedback_dialog, null, false, _bindingComponent);
    }

}
