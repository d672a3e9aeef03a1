/*
 * Exposes the phone row's five id-bearing views (title, card, country code picker, number field
 * and error text) as typed fields. The public constructor lets mapBindings walk the root once into
 * a six-slot array indexed by the id table. The private constructor casts each slot into its
 * field, clears the root's plain tag, registers the binding on the root and marks it dirty. No
 * variables or observable fields are bound, so the rebind pass merely clears the dirty flag.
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
 * Data binding for item_field_phone_number, the country code and phone field that
 * BillingDetailsFragment adds for the phone profile field.
 */
public class ItemFieldPhoneNumberBinding extends ViewDataBinding {
  /**
   * Slots run from 1 to 5; the count 6 passed to mapBindings must stay above the highest slot when
   * an id is added.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txt_title_phone, 1);
    sViewsWithIds.put(R.id.card_main, 2);
    sViewsWithIds.put(R.id.ccp, 3);
    sViewsWithIds.put(R.id.edt_phone_number, 4);
    sViewsWithIds.put(R.id.txt_error, 5);
  }

  @NonNull
  public final com.google.android.material.card.MaterialCardView cardMain;

  @NonNull
  public final com.rilixtech.widget.countrycodepicker.CountryCodePicker ccp;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText edtPhoneNumber;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtError;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtTitlePhone;

  private long mDirtyFlags = -1L;

  public ItemFieldPhoneNumberBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  /**
   * The ccp slot must hold the country code picker widget, or the cast throws when the binding is
   * built; an id not found under the root leaves its field null.
   */
  private ItemFieldPhoneNumberBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.cardMain = (com.google.android.material.card.MaterialCardView) bindings[2];
    this.ccp = (com.rilixtech.widget.countrycodepicker.CountryCodePicker) bindings[3];
    this.edtPhoneNumber = (androidx.appcompat.widget.AppCompatEditText) bindings[4];
    this.txtError = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
    this.txtTitlePhone = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
