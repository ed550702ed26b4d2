/*
 * Holds the three views of layout_other_problem_dialog in final fields that a subclass constructor
 * fills once. The static inflate methods pass the layout id and the default component to
 * inflateInternal, which picks the binding class for that layout.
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

/**
 * Exposes the views of layout_other_problem_dialog: the QR code and the two step labels.
 */
public abstract class OtherProblemDialogBinding extends ViewDataBinding {
  public final ImageView qrCodeImage;
  public final TextView tvStepOne;
  public final TextView tvStepTwo;

  public OtherProblemDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView qrCodeImage, TextView tvStepOne, TextView tvStepTwo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qrCodeImage = qrCodeImage;
    this.tvStepOne = tvStepOne;
    this.tvStepTwo = tvStepTwo;
  }

  public static OtherProblemDialogBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  public static OtherProblemDialogBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_other_problem_dialog, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
