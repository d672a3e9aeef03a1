package app.coursepage;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract data-binding type of layout_progress_light, whose root RelativeLayout is its only bound
 * view. LoaderLayoutBindingImpl is its concrete class.
 */
public abstract class LoaderLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout container;

  protected LoaderLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }
}
