/*
 * Binds the marketing consent dialog's check box and continue button. The public constructor has
 * mapBindings walk the root once, using sViewsWithIds to place each view by id into a slot of an
 * array. The private constructor hands the two views to OptionBinding's constructor and then links
 * the root to this binding. The layout has no variables, so the dirty flag only tracks the one
 * rebind requested during construction.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.mathongo.courses.R;

/**
 * Data binding for dialog_marketing_consent: the consent check box and the continue button.
 */
public class DialogMarketingConsentBinding extends OptionBinding {
  /**
   * Maps view ids to array slots: the check box goes to slot 1 and the button to slot 2.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cb_consent, 1);
    sViewsWithIds.put(R.id.btn_continue, 2);
  }

  private long mDirtyFlags = -1L;

  public DialogMarketingConsentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array gets 3 slots so that the highest index used, 2, fits.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private DialogMarketingConsentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The button (slot 2) is passed before the check box (slot 1). If the view at either id has
    // another type, the cast throws ClassCastException.
    super(bindingComponent, root, 0
      , (com.google.android.material.button.MaterialButton) bindings[2]
      , (androidx.appcompat.widget.AppCompatCheckBox) bindings[1]
      );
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
    // Accepts every variable id without storing anything, since the layout declares none.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
