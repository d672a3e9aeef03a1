/*
 * Holds the coupon-entry views: an auto-complete text field, a TextInputLayout, a card and an
 * error text. The concrete subclass looks them up in the inflated layout and passes them in. This
 * class keeps them as final fields next to the ViewDataBinding state that super sets up.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CouponInputBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatAutoCompleteTextView actv;

  @NonNull
  public final MaterialCardView cardMain;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final AppCompatTextView txtError;

  protected CouponInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatAutoCompleteTextView actv, MaterialCardView cardMain, TextInputLayout textInputLayout,
      AppCompatTextView txtError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actv = actv;
    this.cardMain = cardMain;
    this.textInputLayout = textInputLayout;
    this.txtError = txtError;
  }
}
