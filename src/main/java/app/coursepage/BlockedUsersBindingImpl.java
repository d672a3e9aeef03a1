/*
 * Concrete binding for the blocked-users layout. It finds the root RelativeLayout and four views
 * with ids in one pass and hands them to the parent in its field order, and it keeps no bound
 * data. The dirty flag starts with every bit set; invalidateAll narrows it to 0x1 and asks for a
 * rebind, and executeBindings clears it without touching any view.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

public class BlockedUsersBindingImpl extends BlockedUsersBinding {
  /**
   * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is taken by the
   * root, so the ids use slots 1 to 4.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ll_empty, 1);
    sViewsWithIds.put(R.id.back, 2);
    sViewsWithIds.put(R.id.txt_title, 3);
    sViewsWithIds.put(R.id.rv_blocked_users, 4);
  }

  @NonNull
  private final RelativeLayout mboundView0;

  private long mDirtyFlags = -1L;

  public BlockedUsersBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 slots: the root plus the four ids in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private BlockedUsersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass field order, not slot order, so back comes first although it
    // is slot 2. The included layout in slot 1 is wrapped with ErrorMessageBinding.bind, or passed
    // as null when that slot is empty.
    super(bindingComponent, root, 0
      , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
      , bindings[1] != null ? ErrorMessageBinding.bind((View) bindings[1]) : null
      , (androidx.recyclerview.widget.RecyclerView) bindings[4]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
      );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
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
    return false;
  }
}
