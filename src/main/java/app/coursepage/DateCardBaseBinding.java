/*
 * Holds final references to cardDate, txtDate, txtError and txtTitleDate for a ViewDataBinding
 * subclass. The subclass finds these views in its layout and passes them up through the
 * constructor, and nothing here reads or changes them.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class DateCardBaseBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardDate;

  @NonNull
  public final AppCompatTextView txtDate;

  @NonNull
  public final AppCompatTextView txtError;

  @NonNull
  public final AppCompatTextView txtTitleDate;

  protected DateCardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardDate, AppCompatTextView txtDate, AppCompatTextView txtError,
      AppCompatTextView txtTitleDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardDate = cardDate;
    this.txtDate = txtDate;
    this.txtError = txtError;
    this.txtTitleDate = txtTitleDate;
  }
}
