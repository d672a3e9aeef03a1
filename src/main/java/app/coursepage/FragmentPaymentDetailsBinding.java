/*
 * Binds the payment details form. The public constructor has mapBindings walk the inflated root
 * once, filling a 22-slot array by way of sViewsWithIds, and the private constructor casts each
 * slot into a public final field. The fields are declared alphabetically while the slots run in
 * layout order, so each assignment pairs a name with its own slot; for example, proceedButton
 * takes slot 20 and progressBar slot 21. There are no variables: the dirty flag only records
 * whether the single rebind requested during construction has run, and setVariable accepts any id
 * without storing it.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

/**
 * Data binding for fragment_payment_details: the price breakdown, promo code, credits and
 * gateway charges rows, and the proceed and subscription buttons of PaymentDetailsFragment.
 */
public class FragmentPaymentDetailsBinding extends ViewDataBinding {
  /**
   * Maps each view id to its slot in the array that mapBindings returns. Slots 1 to 21 follow the
   * form from the subtotal down to the progress bar, and no id here maps to slot 0.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Subtotal row: its container, label and amount.
    sViewsWithIds.put(R.id.sub_total_layout, 1);
    sViewsWithIds.put(R.id.sub_total_label, 2);
    sViewsWithIds.put(R.id.sub_total_text, 3);
    // Discount row, laid out like the subtotal row, as container, label and amount.
    sViewsWithIds.put(R.id.discount_layout, 4);
    sViewsWithIds.put(R.id.discount_label, 5);
    sViewsWithIds.put(R.id.discount_text, 6);
    // Promo code row: the applied code, its discount, and the apply and remove controls. Both
    // controls are text views, not buttons.
    sViewsWithIds.put(R.id.promo_code_layout, 7);
    sViewsWithIds.put(R.id.applied_promo_code_text, 8);
    sViewsWithIds.put(R.id.promo_discount_text, 9);
    sViewsWithIds.put(R.id.apply_promo_button, 10);
    sViewsWithIds.put(R.id.remove_promo_button, 11);
    // The switch sits between the promo and credits rows in slot order, and its field is typed as
    // a SwitchMaterial.
    sViewsWithIds.put(R.id.toggle_switch, 12);
    // Credits row: its container, the credit value and a remark line.
    sViewsWithIds.put(R.id.credits_layout, 13);
    sViewsWithIds.put(R.id.credits_value_text, 14);
    sViewsWithIds.put(R.id.credit_remark_text, 15);
    // Gateway charges row: its container and the charge amount.
    sViewsWithIds.put(R.id.pg_charges_layout, 16);
    sViewsWithIds.put(R.id.pg_charges_text, 17);
    // The total payable comes after every row that adds to it or subtracts from it.
    sViewsWithIds.put(R.id.total_payable_text, 18);
    // The subscription and proceed buttons, then the progress bar, which take the last three
    // slots.
    sViewsWithIds.put(R.id.subscription_button, 19);
    sViewsWithIds.put(R.id.proceed_button, 20);
    sViewsWithIds.put(R.id.progress_bar, 21);
  }

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView appliedPromoCodeText;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView applyPromoButton;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView creditRemarkText;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat creditsLayout;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView creditsValueText;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView discountLabel;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat discountLayout;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView discountText;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat pgChargesLayout;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView pgChargesText;

  /**
   * proceedButton and subscriptionButton are the form's two MaterialButtons, in slots 20 and 19.
   */
  @NonNull
  public final com.google.android.material.button.MaterialButton proceedButton;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat promoCodeLayout;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView promoDiscountText;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView removePromoButton;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView subTotalLabel;

  @NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat subTotalLayout;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView subTotalText;

  @NonNull
  public final com.google.android.material.button.MaterialButton subscriptionButton;

  /**
   * toggleSwitch takes slot 12, between the promo controls and the credits row.
   */
  @NonNull
  public final com.google.android.material.switchmaterial.SwitchMaterial toggleSwitch;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView totalPayableText;

  /**
   * Starts at -1, all bits dirty, until invalidateAll in the constructor sets it to 1.
   */
  private long mDirtyFlags = -1L;

  public FragmentPaymentDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 22 slots, so the largest index in sViewsWithIds, 21 for the progress bar, fits.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, null, sViewsWithIds));
  }

  private FragmentPaymentDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // Each cast throws ClassCastException during construction if the view at that id has a
    // different type.
    this.appliedPromoCodeText = (androidx.appcompat.widget.AppCompatTextView) bindings[8];
    this.applyPromoButton = (androidx.appcompat.widget.AppCompatTextView) bindings[10];
    this.creditRemarkText = (androidx.appcompat.widget.AppCompatTextView) bindings[15];
    this.creditsLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[13];
    this.creditsValueText = (androidx.appcompat.widget.AppCompatTextView) bindings[14];
    this.discountLabel = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
    this.discountLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[4];
    this.discountText = (androidx.appcompat.widget.AppCompatTextView) bindings[6];
    this.pgChargesLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[16];
    this.pgChargesText = (androidx.appcompat.widget.AppCompatTextView) bindings[17];
    this.proceedButton = (com.google.android.material.button.MaterialButton) bindings[20];
    this.progressBar = (android.widget.ProgressBar) bindings[21];
    this.promoCodeLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[7];
    this.promoDiscountText = (androidx.appcompat.widget.AppCompatTextView) bindings[9];
    this.removePromoButton = (androidx.appcompat.widget.AppCompatTextView) bindings[11];
    this.subTotalLabel = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
    this.subTotalLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
    this.subTotalText = (androidx.appcompat.widget.AppCompatTextView) bindings[3];
    this.subscriptionButton = (com.google.android.material.button.MaterialButton) bindings[19];
    this.toggleSwitch = (com.google.android.material.switchmaterial.SwitchMaterial) bindings[12];
    this.totalPayableText = (androidx.appcompat.widget.AppCompatTextView) bindings[18];
    // The root is linked only after every field is set. invalidateAll runs last and leaves one
    // rebind pending.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // The flag is cleared and no view is written, because the layout has no expressions to
    // evaluate.
    synchronized(this) {
        mDirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True from construction until the requested pass runs executeBindings, and again after
        // each later invalidateAll.
        return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind runs outside the lock, once the flag is set, so the scheduled pass finds the
    // binding dirty.
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for every id, so setting a variable is reported as handled even though nothing
    // is kept.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so a field change never triggers a rebind.
    return false;
  }
}
