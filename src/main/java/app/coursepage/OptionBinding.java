/*
 * Holds a continue button and a consent checkbox from a layout. A subclass finds both views and
 * passes them in, and this constructor stores them after ViewDataBinding's own setup.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class OptionBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final AppCompatCheckBox cbConsent;

  protected OptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnContinue, AppCompatCheckBox cbConsent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.cbConsent = cbConsent;
  }
}
