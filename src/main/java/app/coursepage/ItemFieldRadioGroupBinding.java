/*
 * Gathers a radio-group field row's title, radio group and error text and passes them, typed, to
 * the RadioGroupBindingBase constructor instead of holding its own fields. The public constructor
 * has mapBindings fill a four-slot array from the id table. The private constructor passes slot 2,
 * then 1, then 3, tags the root and marks itself dirty. Nothing is data-bound, so executeBindings
 * just clears the dirty flag.
 */
package app.coursepage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.mathongo.courses.R;

/**
 * Data binding for item_field_radio_group: the field title, its radio group and its error text.
 */
public class ItemFieldRadioGroupBinding extends RadioGroupBindingBase {
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txt_title_radio, 1);
    sViewsWithIds.put(R.id.radio_group, 2);
    sViewsWithIds.put(R.id.txt_error, 3);
  }

  private long mDirtyFlags = -1L;

  public ItemFieldRadioGroupBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  /**
   * The group comes first, then title, then error. The last two share one type, so swapping them
   * would compile and show each text in the other's place.
   */
  private ItemFieldRadioGroupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.RadioGroup) bindings[2]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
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
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
