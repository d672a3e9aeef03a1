/*
 * Exposes the ten views of the promo-code layout: a MaterialCardView, an edit text, an image
 * button, two LinearLayoutCompat containers, a RecyclerView and four text views. The constructor
 * takes them in field order and stores each one as a final field after ViewDataBinding's setup,
 * and does nothing else.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public abstract class PromoCodesBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cardCode;

  @NonNull
  public final AppCompatEditText edtPromoCode;

  @NonNull
  public final AppCompatImageButton ibClearCode;

  @NonNull
  public final LinearLayoutCompat llNoPromoCodes;

  @NonNull
  public final LinearLayoutCompat llPromoCodes;

  @NonNull
  public final RecyclerView rvPromoCodes;

  @NonNull
  public final AppCompatTextView txtApply;

  @NonNull
  public final AppCompatTextView txtAvailableOffers;

  @NonNull
  public final AppCompatTextView txtInvalidPromoCode;

  @NonNull
  public final AppCompatTextView txtOopsNoPromoCodes;

  /**
   * Parameters run in alphabetical field order, not screen order. The subclass must pass each view
   * in exactly this position: two LinearLayoutCompat parameters and four AppCompatTextView
   * parameters share a type, so a swap would still compile.
   */
  protected PromoCodesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardCode, AppCompatEditText edtPromoCode,
      AppCompatImageButton ibClearCode, LinearLayoutCompat llNoPromoCodes,
      LinearLayoutCompat llPromoCodes, RecyclerView rvPromoCodes, AppCompatTextView txtApply,
      AppCompatTextView txtAvailableOffers, AppCompatTextView txtInvalidPromoCode,
      AppCompatTextView txtOopsNoPromoCodes) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardCode = cardCode;
    this.edtPromoCode = edtPromoCode;
    this.ibClearCode = ibClearCode;
    this.llNoPromoCodes = llNoPromoCodes;
    this.llPromoCodes = llPromoCodes;
    this.rvPromoCodes = rvPromoCodes;
    this.txtApply = txtApply;
    this.txtAvailableOffers = txtAvailableOffers;
    this.txtInvalidPromoCode = txtInvalidPromoCode;
    this.txtOopsNoPromoCodes = txtOopsNoPromoCodes;
  }
}
