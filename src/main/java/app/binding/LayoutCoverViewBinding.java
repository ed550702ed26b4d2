/*
 * Holds typed references to the five views of layout_cover_view: an image, top and bottom
 * LinearLayouts, and title and subtitle TextViews. inflate() creates the tree through the data
 * binding library and returns whichever concrete subclass the library maps to that layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.cyvarel.cast.R;

public abstract class LayoutCoverViewBinding extends ViewDataBinding {

  public final ImageView coverImage;

  public final LinearLayout bottomLayout;

  public final TextView titleView;

  public final TextView subtitleView;

  public final LinearLayout topLayout;

  /**
   * The parameters take topLayout before titleView and subtitleView, unlike the field order, so
   * any positional caller must follow this list.
   */
  public LayoutCoverViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView coverImage, LinearLayout bottomLayout, LinearLayout topLayout, TextView titleView,
      TextView subtitleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.bottomLayout = bottomLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.topLayout = topLayout;
  }

  public static LayoutCoverViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.getDefaultComponent(); root and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutCoverViewBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast requires the library's mapper to return a LayoutCoverViewBinding subclass for this
    // layout id.
    return (LayoutCoverViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_cover_view, root, attachToRoot, component);
  }
}
