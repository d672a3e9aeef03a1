/*
 * Binds the variant picker sheet by hand. inflate creates the layout, and the private constructor
 * casts the root to LinearLayout and finds the close button, list and confirm button by id.
 * getRoot returns that same LinearLayout.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mathongo.courses.R;

/** View binding of sheet_variant (the variant picker). */
public final class SheetVariantBinding implements ViewBinding {
  @NonNull public final LinearLayout sheetContainer;
  @NonNull public final View closeButton;
  @NonNull public final RecyclerView variantsList;
  @NonNull public final View confirmButton;

  private SheetVariantBinding(View root) {
    sheetContainer = (LinearLayout) root;
    closeButton = root.findViewById(R.id.close_button);
    variantsList = root.findViewById(R.id.variants_list);
    confirmButton = root.findViewById(R.id.confirm_button);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return sheetContainer;
  }

  @NonNull
  public static SheetVariantBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the sheet's own root rather than the parent, so
    // the cast and lookups work on the sheet. The view is added to parent afterwards only when
    // asked, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.sheet_variant, parent, false);
    if (attachToParent) parent.addView(root);
    return new SheetVariantBinding(root);
  }
}
