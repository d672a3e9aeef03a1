/*
 * Exposes the upload tile's five id-bearing views (title, card frame, icon, image and error text)
 * as typed fields. The public constructor lets mapBindings walk the root once into a six-slot
 * array indexed by the id table. The private constructor casts each slot into its field, then
 * clears the root's plain tag, registers the binding on the root and marks it dirty. No data is
 * bound, so a rebind only clears the dirty flag.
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
 * Data binding for item_field_upload_image, the image upload tile that BillingDetailsFragment
 * adds for an upload profile field.
 */
public class ItemFieldUploadImageBinding extends ViewDataBinding {
  /**
   * Slots 1 to 5 are assigned here; the count 6 in the public constructor must exceed the highest
   * slot.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.txt_title_upload, 1);
    sViewsWithIds.put(R.id.frame_upload, 2);
    sViewsWithIds.put(R.id.iv_icon, 3);
    sViewsWithIds.put(R.id.iv_image, 4);
    sViewsWithIds.put(R.id.txt_error, 5);
  }

  @NonNull
  public final com.google.android.material.card.MaterialCardView frameUpload;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivIcon;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivImage;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtError;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView txtTitleUpload;

  private long mDirtyFlags = -1L;

  public ItemFieldUploadImageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  /**
   * ivIcon and ivImage share a type, so exchanging slots 3 and 4 would compile and run with the
   * two image views swapped. The other casts fail at construction if the layout's widget type
   * differs.
   */
  private ItemFieldUploadImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.frameUpload = (com.google.android.material.card.MaterialCardView) bindings[2];
    this.ivIcon = (androidx.appcompat.widget.AppCompatImageView) bindings[3];
    this.ivImage = (androidx.appcompat.widget.AppCompatImageView) bindings[4];
    this.txtError = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
    this.txtTitleUpload = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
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
