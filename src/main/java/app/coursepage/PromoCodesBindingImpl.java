/*
 * Concrete binding for the promo-code layout: a LinearLayoutCompat root with ten child views that
 * have ids. The constructor finds all eleven views in one mapBindings pass, passes the ten
 * children up in the parent's field order, keeps the root privately and ends up dirty.
 * executeBindings then clears the dirty flag and sets nothing, since the layout binds no
 * variables.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

public class PromoCodesBindingImpl extends PromoCodesBinding {
  private static final SparseIntArray sViewsWithIds;
  static {
    // Each value is the slot where mapBindings puts the view with that id; the ids take slots 1 to
    // 10 and the root takes slot 0.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.card_code, 1);
    sViewsWithIds.put(R.id.edt_promo_code, 2);
    sViewsWithIds.put(R.id.txt_apply, 3);
    sViewsWithIds.put(R.id.ib_clear_code, 4);
    sViewsWithIds.put(R.id.txt_invalid_promo_code, 5);
    sViewsWithIds.put(R.id.ll_promo_codes, 6);
    sViewsWithIds.put(R.id.txt_available_offers, 7);
    sViewsWithIds.put(R.id.rv_promo_codes, 8);
    sViewsWithIds.put(R.id.ll_no_promo_codes, 9);
    sViewsWithIds.put(R.id.txt_oops_no_promo_codes, 10);
  }

  @NonNull
  private final LinearLayoutCompat mboundView0;

  private long mDirtyFlags = -1L;

  public PromoCodesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 slots: the root plus the ten ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
  }

  private PromoCodesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from parameter order: llNoPromoCodes is slot 9 but goes fourth, and
    // llPromoCodes is slot 6 but goes fifth. Any edit to the id table must keep these indexes in
    // step.
    super(bindingComponent, root, 0
      , (com.google.android.material.card.MaterialCardView) bindings[1]
      , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
      , (androidx.appcompat.widget.AppCompatImageButton) bindings[4]
      , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
      , (androidx.appcompat.widget.LinearLayoutCompat) bindings[6]
      , (androidx.recyclerview.widget.RecyclerView) bindings[8]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
      );
    this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    this.mboundView0.setTag(null);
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
        // True from construction until the first executeBindings, since invalidateAll leaves 0x1.
        return mDirtyFlags != 0;
    }
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // The flag is set before requestRebind, so the scheduled pass sees pending work.
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
