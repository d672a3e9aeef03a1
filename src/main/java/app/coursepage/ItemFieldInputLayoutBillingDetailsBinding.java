/*
 * Exposes the four id-bearing views of one labelled text field (title, card, edit text and error
 * text) as typed fields. The public constructor has mapBindings walk the root once into a
 * five-slot array indexed by the id table. The private constructor casts each slot into its field,
 * then tags the root and marks the binding dirty. Nothing is data-bound, so rebinding only clears
 * the dirty flag.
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
 * Data binding for item_field_input_layout_billing_details, the text field that
 * BillingDetailsFragment adds for a profile field.
 */
public class ItemFieldInputLayoutBillingDetailsBinding extends ViewDataBinding {
  /**
   * Slots 1 to 4 map the ids; the array size 5 in the public constructor must stay one above the
   * highest slot.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txt_title, 1);
    sViewsWithIds.put(R.id.card_main, 2);
    sViewsWithIds.put(R.id.edt, 3);
    sViewsWithIds.put(R.id.txt_error, 4);
  }

  @NonNull
  public final com.google.android.material.card.MaterialCardView cardMain;

  @NonNull
  public final com.google.android.material.textfield.TextInputEditText edt;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtError;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtTitle;

  private long mDirtyFlags = -1L;

  public ItemFieldInputLayoutBillingDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  /**
   * Each cast must match the view's type in the layout, or construction throws ClassCastException;
   * a missing id leaves its field null.
   */
  private ItemFieldInputLayoutBillingDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.cardMain = (com.google.android.material.card.MaterialCardView) bindings[2];
    this.edt = (com.google.android.material.textfield.TextInputEditText) bindings[3];
    this.txtError = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
    this.txtTitle = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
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

  /**
   * The dirty bit is set before requestRebind, so hasPendingBindings reports true until
   * executeBindings runs and clears it.
   */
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
