/*
 * Wraps one benefit row whose root view is itself the text view, so no id table or mapBindings
 * pass is needed: the constructor casts the root straight into txtChecklist. The static inflate
 * returns whatever DataBindingUtil builds for this row's layout, typed as this class. Nothing is
 * data-bound, so the rebind pass only clears the dirty flag.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mathongo.courses.R;

/** Data binding for item_membership_checklist: one benefit of a membership, its root a text. */
public class ItemMembershipChecklistBinding extends ViewDataBinding {
  public final TextView txtChecklist;

  private long mDirtyFlags = -1L;

  public ItemMembershipChecklistBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // Throws ClassCastException if the layout's root is not a TextView.
    this.txtChecklist = (TextView) root;
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static ItemMembershipChecklistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the row takes parent's layout parameters but is not added to it;
    // the caller adds it later.
    return DataBindingUtil.inflate(inflater, R.layout.item_membership_checklist, parent, attachToParent);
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
