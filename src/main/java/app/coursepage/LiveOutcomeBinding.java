/*
 * Binds a card item made of an icon view plus title and description texts inside a
 * MaterialCardView root. inflate creates the view from the layout and hands it to bind. bind finds
 * each child by id in a fixed order and either builds the binding or throws, naming the first id
 * it could not find.
 */
package app.coursepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.mathongo.courses.R;
import com.galridex.reader.customviews.IcoMoonFont;

public final class LiveOutcomeBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView outcomeDescription;

  @NonNull
  public final IcoMoonFont outcomeIcon;

  @NonNull
  public final AppCompatTextView outcomeTitle;

  private LiveOutcomeBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView outcomeDescription, @NonNull IcoMoonFont outcomeIcon,
      @NonNull AppCompatTextView outcomeTitle) {
    this.rootView = rootView;
    this.outcomeDescription = outcomeDescription;
    this.outcomeIcon = outcomeIcon;
    this.outcomeTitle = outcomeTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveOutcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.live_session_outcomes_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveOutcomeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching. A break out of this block therefore leaves
    // id naming the view that was not found.
    missingId: {
      id = R.id.outcome_description;
      AppCompatTextView outcomeDescription = ViewBindings.findChildViewById(rootView, id);
      if (outcomeDescription == null) {
        break missingId;
      }

      id = R.id.outcome_icon;
      IcoMoonFont outcomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (outcomeIcon == null) {
        break missingId;
      }

      id = R.id.outcome_title;
      AppCompatTextView outcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (outcomeTitle == null) {
        break missingId;
      }

      // The cast needs the root itself to be a MaterialCardView; any other root type throws
      // ClassCastException.
      return new LiveOutcomeBinding((MaterialCardView) rootView, outcomeDescription, outcomeIcon,
          outcomeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if a layout lacks the icon view, the second check breaks, so the message carries
    // the icon's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
