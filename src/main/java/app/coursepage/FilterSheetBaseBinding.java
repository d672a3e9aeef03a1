/*
 * Holds final references to two MaterialButtons, a ProgressBar and a RecyclerView for a
 * ViewDataBinding subclass, which finds these views and passes them up through the constructor.
 */
package app.coursepage;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public abstract class FilterSheetBaseBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnApply;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvFilters;

  /**
   * Parameters follow the alphabetical order of the field names, and the subclass must match that
   * order when it picks views out of its slot array.
   */
  protected FilterSheetBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnApply, MaterialButton btnCancel, ProgressBar progressBar,
      RecyclerView rvFilters) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.progressBar = progressBar;
    this.rvFilters = rvFilters;
  }
}
