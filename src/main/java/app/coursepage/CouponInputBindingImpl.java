/*
 * Concrete binding for the coupon-entry layout, which has a LinearLayoutCompat root and four child
 * views with ids. The views are found once, in the constructor. The layout binds no variables, so
 * the only state is the dirty flag, which invalidateAll sets and executeBindings clears.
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

public class CouponInputBindingImpl extends CouponInputBinding {
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.card_main, 1);
    sViewsWithIds.put(R.id.textInputLayout, 2);
    sViewsWithIds.put(R.id.actv, 3);
    sViewsWithIds.put(R.id.txt_error, 4);
  }

  @NonNull
  private final LinearLayoutCompat mboundView0;

  /**
   * All bits are set at the start. invalidateAll leaves only 0x1, so hasPendingBindings() reports pending work
   * until executeBindings() clears the flags to zero.
   */
  private long mDirtyFlags = -1L;

  public CouponInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: slot 0 for the root and slots 1 to 4 from sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private CouponInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast assumes the view with that id has the listed type; any other type throws
    // ClassCastException here. Arguments follow the superclass parameter order, so actv, taken
    // from slot 3, comes first.
    super(bindingComponent, root, 0
      , (androidx.appcompat.widget.AppCompatAutoCompleteTextView) bindings[3]
      , (com.google.android.material.card.MaterialCardView) bindings[1]
      , (com.google.android.material.textfield.TextInputLayout) bindings[2]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
      );
    this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    // Clears the tag on the root once mapping is done; setRootTag then stores this binding on the
    // root view.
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
        return mDirtyFlags != 0;
    }
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observable fields (the local field count is 0), so no field change ever asks
    // for a rebind.
    return false;
  }
}
