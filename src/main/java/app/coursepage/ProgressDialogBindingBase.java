/*
 * Exposes the views of a form screen as public final fields: the title and subtitle, the form
 * body, the bottom bar with submit and skip, and a loading overlay. All of them are set once by
 * the protected constructor, after ViewDataBinding has been set up with the binding component,
 * root and observed-field count.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Abstract data-binding type of activity_custom_fields: a title, a subtitle, the form body, the
 * bottom bar with submit and skip, and the included loading overlay. ProgressDialogBinding is its
 * concrete class.
 */
public abstract class ProgressDialogBindingBase extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final LinearLayoutCompat llBottom;

  @NonNull
  public final LinearLayoutCompat llMain;

  /**
   * The loading overlay is the only view here allowed to be null, so callers must check it before
   * showing or hiding progress.
   */
  @Nullable
  public final LoadingProgressBinding rlProgress;

  @NonNull
  public final AppCompatTextView txtSkip;

  @NonNull
  public final AppCompatTextView txtSubTitle;

  @NonNull
  public final AppCompatTextView txtTitle;

  /**
   * Subclasses pass every view in; the constructor stores each one unchanged and never looks
   * anything up itself.
   */
  protected ProgressDialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnSubmit, LinearLayoutCompat llBottom, LinearLayoutCompat llMain,
      LoadingProgressBinding rlProgress, AppCompatTextView txtSkip, AppCompatTextView txtSubTitle,
      AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.llBottom = llBottom;
    this.llMain = llMain;
    this.rlProgress = rlProgress;
    this.txtSkip = txtSkip;
    this.txtSubTitle = txtSubTitle;
    this.txtTitle = txtTitle;
  }
}
