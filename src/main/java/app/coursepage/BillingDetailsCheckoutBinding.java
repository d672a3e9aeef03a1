/*
 * Binds the billing details checkout layout by its root alone. The form's views are found by id
 * elsewhere, so this class declares no view fields. Construction sets the single dirty flag and
 * requests a rebind. That pass ends in executeBindings, which only clears the flag, after which
 * hasPendingBindings returns false.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding for fragment_billing_details_checkout_v2. BillingDetailsCheckoutFragment reads only its
 * root and finds the form's views by id, so it binds only the root.
 */
public class BillingDetailsCheckoutBinding extends ViewDataBinding {
  /**
   * -1 means all dirty. invalidateAll narrows it to 1 and executeBindings to 0, and only zero
   * counts as clean.
   */
  private long mDirtyFlags = -1L;

  public BillingDetailsCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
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
    // Any variable id is reported as set, and the value is dropped.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
