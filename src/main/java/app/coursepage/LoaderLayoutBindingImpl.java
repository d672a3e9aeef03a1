/*
 * Concrete binding for a loader layout whose only view is its RelativeLayout root, which is passed
 * to LoaderLayoutBinding as its single view. It binds no variables and no observable fields. The
 * constructor maps the root, clears its tag, stores this binding on it and marks the binding
 * dirty; executeBindings just clears the flag.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LoaderLayoutBindingImpl extends LoaderLayoutBinding {
  private static final SparseIntArray sViewsWithIds = null;

  private long mDirtyFlags = -1L;

  public LoaderLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // With no id table, a count of 1 maps only the root, into slot 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private LoaderLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.RelativeLayout) bindings[0]
      );
    container.setTag(null);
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
    return false;
  }
}
