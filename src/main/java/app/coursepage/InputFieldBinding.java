/*
 * Holds the views of a labelled input field: an auto-complete text view, a TextInputLayout and a
 * label text. It declares no inflate or bind method. A subclass looks the views up and passes them
 * to this constructor, which stores them after ViewDataBinding's setup.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public abstract class InputFieldBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatAutoCompleteTextView actv;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final AppCompatTextView txtLabel;

  protected InputFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatAutoCompleteTextView actv, TextInputLayout textInputLayout,
      AppCompatTextView txtLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actv = actv;
    this.textInputLayout = textInputLayout;
    this.txtLabel = txtLabel;
  }
}
