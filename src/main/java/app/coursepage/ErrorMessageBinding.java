/*
 * Wraps an existing view tree whose root is a LinearLayoutCompat and which must hold an
 * AppCompatTextView with id txt_error_message. bind finds that child and either returns the
 * binding or throws.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mathongo.courses.R;

public final class ErrorMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView errorMessage;

  private ErrorMessageBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView errorMessage) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorMessageBinding bind(@NonNull View rootView) {
    // Looks up the required child; a missing id is reported below.
    int id;
    // Breaking out of the labeled block skips the return and falls through to the throw, with id
    // still naming the child that was not found.
    missingId: {
      id = R.id.txt_error_message;
      AppCompatTextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type throws ClassCastException
      // rather than the missing-view error.
      return new ErrorMessageBinding((LinearLayoutCompat) rootView, errorMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
