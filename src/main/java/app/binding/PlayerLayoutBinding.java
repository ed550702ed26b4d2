/*
 * Holds the four views that LayoutPlayerBinding maps from layout_player's roots, each assigned
 * once in the constructor. It has no inflate method; the subclass builds it from an array of root
 * views and passes the first one as the root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.cyvarel.cast.view.CoverView;
import com.cyvarel.cast.view.DisplayFrameLayout;
import com.cyvarel.cast.view.StateView;

/**
 * Exposes the four direct children that layout_player adds to its SessionView.
 */
public abstract class PlayerLayoutBinding extends ViewDataBinding {
  public final CoverView coverView;
  public final DisplayFrameLayout surfaceLayout;
  public final FrameLayout controllerContainer;
  public final StateView stateView;

  public PlayerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoverView coverView, DisplayFrameLayout surfaceLayout, FrameLayout controllerContainer,
      StateView stateView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverView = coverView;
    this.surfaceLayout = surfaceLayout;
    this.controllerContainer = controllerContainer;
    this.stateView = stateView;
  }
}
