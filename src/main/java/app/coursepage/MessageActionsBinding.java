/*
 * Holds the icon, title, description, submit button and cancel text of a confirm-style dialog as
 * public final fields, so screens reach them without looking them up. A subclass finds the views
 * and passes them in through the protected constructor.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Abstract data-binding type of dialog_report_block: an icon, a title, a description, a submit
 * button and a cancel text. ConfirmDialogBinding is its concrete class.
 */
public abstract class MessageActionsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final AppCompatImageView icIconTop;

  @NonNull
  public final AppCompatTextView txtCancel;

  @NonNull
  public final AppCompatTextView txtDescription;

  @NonNull
  public final AppCompatTextView txtTitle;

  protected MessageActionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnSubmit, AppCompatImageView icIconTop, AppCompatTextView txtCancel,
      AppCompatTextView txtDescription, AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.icIconTop = icIconTop;
    this.txtCancel = txtCancel;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }
}
