/*
 * Binds the membership offer dialog: its title, the pending plan's subtitle, the benefits
 * checklist and the continue and pick-a-plan buttons. inflate asks DataBindingUtil.inflate for
 * dialog_membership with no parent and returns the result as this type. The public constructor has
 * mapBindings walk the root once into an array, and the private constructor casts slots 1 to 5
 * into the public final fields before linking the root to this binding. There are no variables to
 * bind: the dirty flag only records whether the single rebind requested during construction has
 * run, and setVariable accepts any id without storing it.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.mathongo.courses.R;

/**
 * Data binding for dialog_membership, the pending membership offer (utils.MembershipDialogHelper):
 * title, the pending plan, the benefits checklist, and its two buttons.
 */
public class DialogMembershipBinding extends ViewDataBinding {
  /**
   * Slots follow the dialog from the title down to the two buttons.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txt_title, 1);
    sViewsWithIds.put(R.id.txt_sub_title, 2);
    sViewsWithIds.put(R.id.rv_checklist, 3);
    sViewsWithIds.put(R.id.btn_continue, 4);
    sViewsWithIds.put(R.id.btn_pick_a_plan, 5);
  }

  /**
   * Each field is assigned once in the private constructor and never changes afterwards.
   */
  public final TextView txtTitle, txtSubTitle;
  public final RecyclerView rvChecklist;
  public final MaterialButton btnContinue, btnPickAPlan;

  private long mDirtyFlags = -1L;

  public DialogMembershipBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots, so the largest index in sViewsWithIds, 5, fits in the array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private DialogMembershipBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // If a view at one of these ids has another type, its cast throws ClassCastException during
    // construction.
    this.txtTitle = (TextView) bindings[1];
    this.txtSubTitle = (TextView) bindings[2];
    this.rvChecklist = (RecyclerView) bindings[3];
    this.btnContinue = (MaterialButton) bindings[4];
    this.btnPickAPlan = (MaterialButton) bindings[5];
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static DialogMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach false, the dialog's root comes back detached, and the caller
    // places it.
    return DataBindingUtil.inflate(inflater, R.layout.dialog_membership, null, false);
  }

  @Override
  protected void executeBindings() {
    // The flag is cleared under the same lock that invalidateAll uses to set it, so the two cannot
    // interleave.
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
    // The request is made after the lock is released; the scheduled pass then clears the flag in
    // executeBindings.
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
