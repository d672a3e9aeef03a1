/*
 * Concrete binding for the billing-details layout, whose only view is the root FrameLayout and
 * which binds no variables or observable fields. The constructor maps the views, clears the root's
 * tag, registers this binding on the root and marks itself dirty. After that, executeBindings only
 * resets the dirty flag, so a rebind changes nothing on screen.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class BillingDetailsBindingImpl extends BillingDetailsBinding {
  private static final SparseIntArray sViewsWithIds = null;

  private long mDirtyFlags = -1L;

  public BillingDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // A count of 1 with a null id table maps only the root, into slot 0, and that root becomes the
    // container.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private BillingDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.FrameLayout) bindings[0]
      );
    container.setTag(null);
    setRootTag(root);
    // Runs last, after the root tag is set, so the dirty flag is 0x1 when construction ends and
    // hasPendingBindings() reports pending work.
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
    // Reports every variable id as accepted, even though none of them is read.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
