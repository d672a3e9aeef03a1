/*
 * Wraps an existing view tree whose LinearLayoutCompat root holds titleIcon, txtTitle and
 * viewMore. bind finds the three children by id and either returns the binding or throws an error
 * naming the first one missing. bind is the only way to build one, so the caller must supply a
 * tree that is already inflated.
 */
package app.coursepage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mathongo.courses.R;

public final class SectionTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView titleIcon;

  @NonNull
  public final AppCompatTextView txtTitle;

  @NonNull
  public final AppCompatImageView viewMore;

  private SectionTitleBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView titleIcon, @NonNull AppCompatTextView txtTitle,
      @NonNull AppCompatImageView viewMore) {
    this.rootView = rootView;
    this.titleIcon = titleIcon;
    this.txtTitle = txtTitle;
    this.viewMore = viewMore;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionTitleBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // Lookups run in the order title_icon, txt_title, view_more. If only txt_title is absent, id
    // still holds it when the break jumps out, and view_more is never searched.
    missingId: {
      id = R.id.title_icon;
      AppCompatImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.view_more;
      AppCompatImageView viewMore = ViewBindings.findChildViewById(rootView, id);
      if (viewMore == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type throws ClassCastException
      // instead of the missing-view message.
      return new SectionTitleBinding((LinearLayoutCompat) rootView, titleIcon, txtTitle, viewMore);
    }
    // The full resource name of the missing id is placed in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
