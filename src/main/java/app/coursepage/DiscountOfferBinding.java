/*
 * Keeps the three views of the discount-offer layout: a continue button and two text views. The
 * concrete subclass supplies them after looking them up, and the constructor stores them as final
 * fields after ViewDataBinding's own setup.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class DiscountOfferBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final AppCompatTextView txtChaChing;

  @NonNull
  public final AppCompatTextView txtDiscount;

  protected DiscountOfferBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnContinue, AppCompatTextView txtChaChing, AppCompatTextView txtDiscount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.txtChaChing = txtChaChing;
    this.txtDiscount = txtDiscount;
  }
}
