package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Abstract data-binding type holding a MaterialButton and a check box. The root view has no field
 * here.
 */
public abstract class OptionBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btn;

  @NonNull
  public final AppCompatCheckBox checkBox;

  protected OptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btn, AppCompatCheckBox checkBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn = btn;
    this.checkBox = checkBox;
  }
}
